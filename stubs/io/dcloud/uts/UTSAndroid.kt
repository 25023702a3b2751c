// Stand-in for the uni-app runtime's UTSAndroid: the host's current activity and the two task
// dispatchers the plug-ins use.
package io.dcloud.uts

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

object UTSAndroid {
    /** The uni-app page's activity while it lives; the host activity sets and clears it. */
    @Volatile
    var uniActivity: Activity? = null

    @JvmName("currentUniActivity")
    fun getUniActivity(): Activity? = uniActivity

    private val io = Executors.newSingleThreadExecutor { Thread(it, "uts-io").apply { isDaemon = true } }

    /** "io" runs work on a background thread; "main" posts it to the main looper. */
    fun getDispatcher(name: String): TaskDispatcher = if (name == "io") {
        TaskDispatcher { io.execute(it) }
    } else {
        TaskDispatcher { Handler(Looper.getMainLooper()).post(it) }
    }
}

class TaskDispatcher(private val run: (Runnable) -> Unit) {
    fun async(task: (Any?) -> Unit, param: Any?) = run(Runnable { task(param) })
}
