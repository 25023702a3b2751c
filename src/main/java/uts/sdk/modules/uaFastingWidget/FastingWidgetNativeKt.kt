package uts.sdk.modules.uaFastingWidget

import android.content.Context
import android.content.SharedPreferences

import java.util.Locale

internal const val PREFERENCES_NAME = "ua_fasting_widget"

internal const val KEY_CALORIE_TARGET = "calorieTarget"

internal const val KEY_TODAY_CALORIES = "todayCalories"

internal const val KEY_MEAL_COUNT = "mealCount"

internal const val KEY_PROTEIN_GRAMS = "proteinGrams"

internal const val KEY_WATER_MILLILITERS = "waterMilliliters"

internal const val KEY_LOCALE = "locale"

internal const val STICKER_DIRECTORY = "fasting-widget-stickers"

internal fun preferences(context: Context): SharedPreferences {
    return context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
}

/**
 * Reduces any locale tag to one of six languages. For example, "zh_Hant_HK" becomes "zh-hant-hk"
 * and gives "zh-TW". Unmatched tags give "en".
 */
internal fun languageFor(locale: String): String {
    val value = locale.lowercase(Locale.US).replace('_', '-')
    return when {
        // This must come before the plain "zh" check, which would otherwise catch Traditional
        // Chinese.
        value.startsWith("zh-tw") || value.startsWith("zh-hant") -> "zh-TW"
        value.startsWith("zh") -> "zh-CN"
        value.startsWith("ja") -> "ja"
        value.startsWith("ko") -> "ko"
        value.startsWith("ar") -> "ar"
        else -> "en"
    }
}

/**
 * Takes the codes that languageFor returns. Any other value gives English.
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
