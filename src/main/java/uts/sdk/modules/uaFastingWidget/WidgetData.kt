/*
 * Snapshot of the values the widget shows, built from SharedPreferences by from.
 */
package uts.sdk.modules.uaFastingWidget

import android.content.SharedPreferences

internal data class WidgetData(
	val calorieTarget: Double,
	val todayCalories: Double,
	val mealCount: Int,
	val proteinGrams: Double,
	val waterMilliliters: Int,
	val locale: String
) {
	companion object {
		/**
		 * Target, calories and protein are stored as strings and parsed, so a missing or
		 * unparsable entry becomes 0.0; counts read as ints default to 0, and locale defaults to
		 * zh-CN.
		 */
		fun from(preferences: SharedPreferences): WidgetData {
			return WidgetData(
				preferences.getString(KEY_CALORIE_TARGET, "0")?.toDoubleOrNull() ?: 0.0,
				preferences.getString(KEY_TODAY_CALORIES, "0")?.toDoubleOrNull() ?: 0.0,
				preferences.getInt(KEY_MEAL_COUNT, 0),
				preferences.getString(KEY_PROTEIN_GRAMS, "0")?.toDoubleOrNull() ?: 0.0,
				preferences.getInt(KEY_WATER_MILLILITERS, 0),
				preferences.getString(KEY_LOCALE, "zh-CN") ?: "zh-CN"
			)
		}
	}
}
