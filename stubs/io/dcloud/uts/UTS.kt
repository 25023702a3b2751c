// Stand-in for the uni-app UTS runtime (io.dcloud.uts), which no registry serves: only the members
// the plug-ins call, doing the work a page's runtime would do for them.
package io.dcloud.uts

import com.google.gson.Gson

@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
annotation class JsonNotNull

/** Base of every object a plug-in hands to a page. */
open class UTSObject

/** Base of the options a page passes as JSON. */
open class UTSJSONObject : UTSObject()

/** A page's function: invoked with any arguments. */
open class UTSCallback(private val body: (Array<out Any?>) -> Any?) {
    open fun invoke(vararg args: Any?): Any? = body(args)
}

/** A page's array. */
open class UTSArray<E> : ArrayList<E>()

fun <E> _uA(vararg items: E): UTSArray<E> = UTSArray<E>().apply { addAll(items) }

/** A page's Map, built from [key, value] pairs; number keys match by value, as in JS. */
open class Map<K, V>(entries: Iterable<List<*>>? = null) {
    private val items = LinkedHashMap<Any?, V>()

    init {
        @Suppress("UNCHECKED_CAST")
        entries?.forEach { items[it[0]] = it[1] as V }
    }

    operator fun get(key: K): V? = items.entries.firstOrNull {
        it.key == key || (it.key is Number && key is Number && numberEquals(it.key as Number, key))
    }?.value
}

fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

object Math {
    /** The argument with the largest value, as it was given. */
    fun max(vararg values: Number): Number = values.maxBy { it.toDouble() }

    fun min(vararg values: Number): Number = values.minBy { it.toDouble() }
}

object JSON {
    fun stringify(value: Any?): String = Gson().toJson(value)
}

object console {
    fun log(vararg args: Any?) = println(args.joinToString(" "))

    fun error(vararg args: Any?) = System.err.println(args.joinToString(" "))
}
