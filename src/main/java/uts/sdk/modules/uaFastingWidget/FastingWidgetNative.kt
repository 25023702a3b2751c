/*
 * Stores the widget's figures in one private SharedPreferences file and asks FastingWidgetProvider
 * to redraw after each change. Each entry point first finds the running Application; the void ones
 * silently do nothing without it, and requestPinWidget returns false. sync writes every figure in
 * one edit, redraws, then copies up to three sticker images on a background thread, which redraws
 * again when done. The keys, the sticker directory name and the language helpers below are
 * internal module-level values.
 */
package uts.sdk.modules.uaFastingWidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.os.Build

import io.dcloud.uts.UTSArray

import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.util.Locale

class FastingWidgetNative {
    companion object {
        @JvmStatic
        fun sync(
            calorieTarget: Double,
            todayCalories: Double,
            stickerPaths: UTSArray<String>,
            mealCount: Int,
            proteinGrams: Double,
            waterMilliliters: Int,
            locale: String,
        ) {
            // Doubles are stored as strings because SharedPreferences has no double type, and
            // putFloat would lose precision.
            withContext { context ->
                preferences(context).edit()
                    .putString(KEY_CALORIE_TARGET, calorieTarget.toString())
                    .putString(KEY_TODAY_CALORIES, todayCalories.toString())
                    .putInt(KEY_MEAL_COUNT, mealCount)
                    .putString(KEY_PROTEIN_GRAMS, proteinGrams.toString())
                    .putInt(KEY_WATER_MILLILITERS, waterMilliliters)
                    .putString(KEY_LOCALE, locale)
                    .apply()
                // This redraw shows the new numbers at once, and stickers appear after the
                // background copy redraws. With paths [a, b, c, d], take(3) gives [a, b, c] and
                // reversed gives [c, b, a], so c becomes sticker-0.
                FastingWidgetProvider.updateAll(context)
                // Keep at most three stickers, stored in reverse order.
                cacheStickers(context, stickerPaths.take(3).reversed())
            }
        }

        /**
         * Replaces only the stored locale and leaves every other figure as it was.
         */
        @JvmStatic
        fun setLocale(locale: String) {
            withContext { context ->
                preferences(context).edit().putString(KEY_LOCALE, locale).apply()
                FastingWidgetProvider.updateAll(context)
            }
        }

        @JvmStatic
        fun setWaterMilliliters(waterMilliliters: Int) {
            withContext { context ->
                preferences(context).edit()
                    .putInt(KEY_WATER_MILLILITERS, waterMilliliters)
                    .apply()
                FastingWidgetProvider.updateAll(context)
            }
        }

        /**
         * Redraws from what is already stored, without writing anything.
         */
        @JvmStatic
        fun reload() {
            withContext { context ->
                FastingWidgetProvider.updateAll(context)
            }
        }

        /**
         * Returns false without an Application, below Android 8.0, or when the launcher cannot
         * pin. Otherwise it returns requestPinAppWidget's result, which reports that the request
         * was sent, not that the user placed the widget.
         */
        @JvmStatic
        fun requestPinWidget(): Boolean {
            val context = applicationContext() ?: return false
            // This check must come before isRequestPinAppWidgetSupported, which only exists from
            // API 26.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
            val manager = AppWidgetManager.getInstance(context)
            if (!manager.isRequestPinAppWidgetSupported) return false
            // With null extras and a null callback, the app gets no notice when pinning finishes.
            return manager.requestPinAppWidget(
                ComponentName(context, FastingWidgetProvider::class.java),
                null,
                null,
            )
        }

        /**
         * When no Application is found, the action is skipped and the caller cannot tell the write
         * was dropped.
         */
        private fun withContext(action: (Context) -> Unit) {
            applicationContext()?.let(action)
        }

        // Resolves the running Application through ActivityThread via reflection.
        private fun applicationContext(): Context? {
            // Any reflection failure, such as a missing class or method, gives null instead of
            // throwing.
            return try {
                val activityThread = Class.forName("android.app.ActivityThread")
                // The as? cast turns a null result, or one that is not a Context, into null.
                activityThread.getMethod("currentApplication").invoke(null) as? Context
            } catch (_: Exception) {
                null
            }
        }

        /**
         * A path's list position becomes its file name, so the first path is sticker-0.
         */
        private fun cacheStickers(context: Context, paths: List<String>) {
            // The copy runs on its own thread because remote stickers are downloaded over the
            // network. One copy runs at a time, so two syncs never delete or write the same files
            // together.
            Thread {
                // The lock is the companion object, which every call shares.
                synchronized(this) {
                    val directory = File(context.filesDir, STICKER_DIRECTORY)
                    directory.mkdirs()
                    // Old files are deleted first, so a sync with fewer paths leaves no stale
                    // stickers. If listFiles returns null, nothing is deleted.
                    directory.listFiles()?.forEach { it.delete() }

                    paths.forEachIndexed { index, path ->
                        val destination = File(directory, "sticker-$index")
                        // A failed download or a missing file skips only that index and leaves a
                        // gap. If sticker-1 fails, sticker-0 and sticker-2 still exist.
                        runCatching {
                            if (path.startsWith("http://") || path.startsWith("https://")) {
                                URL(path).openStream().use { input ->
                                    FileOutputStream(destination).use { output -> input.copyTo(output) }
                                }
                            } else if (path.startsWith("file://")) {
                                File(path.removePrefix("file://")).copyTo(destination, overwrite = true)
                            } else {
                                File(path).copyTo(destination, overwrite = true)
                            }
                        }
                    }

                    // This redraw runs even if every copy failed, so the widget reflects the
                    // emptied directory.
                    FastingWidgetProvider.updateAll(context)
                }
            }.start()
        }
    }
}

internal const val PREFERENCES_NAME = "ua_fasting_widget"

internal const val KEY_CALORIE_TARGET = "calorieTarget"

internal const val KEY_TODAY_CALORIES = "todayCalories"

internal const val KEY_MEAL_COUNT = "mealCount"

internal const val KEY_PROTEIN_GRAMS = "proteinGrams"

internal const val KEY_WATER_MILLILITERS = "waterMilliliters"

internal const val KEY_LOCALE = "locale"

/**
 * Subdirectory of filesDir whose whole contents cacheStickers replaces on each sync.
 */
internal const val STICKER_DIRECTORY = "fasting-widget-stickers"

internal fun preferences(context: Context): SharedPreferences {
    // Resolving through applicationContext makes any Context passed in reach the same file.
    return context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
}

internal fun languageFor(locale: String): String {
    // "zh_TW" and "ZH-tw" both become "zh-tw" here.
    val value = locale.lowercase(Locale.US).replace('_', '-')
    return when {
        // This branch must come before the general "zh" test, which would otherwise catch it.
        // "zh-Hant-HK" gives "zh-TW", but "zh-HK" gives "zh-CN".
        value.startsWith("zh-tw") || value.startsWith("zh-hant") -> "zh-TW"
        value.startsWith("zh") -> "zh-CN"
        value.startsWith("ja") -> "ja"
        value.startsWith("ko") -> "ko"
        // Matching is by prefix, so any code starting with "ar" gives "ar", and every unmatched
        // value gives "en".
        value.startsWith("ar") -> "ar"
        else -> "en"
    }
}

/**
 * Turns the tags returned by languageFor into a Locale, and any other string, such as "fr", gives
 * English.
 */
internal fun localeFor(language: String): Locale {
    return when (language) {
        "zh-TW" -> Locale.TRADITIONAL_CHINESE
        "zh-CN" -> Locale.SIMPLIFIED_CHINESE
        "ko" -> Locale.KOREAN
        "ja" -> Locale.JAPANESE
        "ar" -> Locale("ar")
        else -> Locale.ENGLISH
    }
}
