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
		 * Decimal values are stored as strings and parsed; a missing or unparsable value reads as
		 * 0.0. mealCount and waterMilliliters must be stored as ints.
		 */
		fun from(preferences: SharedPreferences): WidgetData {
			return WidgetData(
				preferences.getString("calorieTarget", "0")?.toDoubleOrNull() ?: 0.0,
				preferences.getString("todayCalories", "0")?.toDoubleOrNull() ?: 0.0,
				preferences.getInt("mealCount", 0),
				preferences.getString("proteinGrams", "0")?.toDoubleOrNull() ?: 0.0,
				preferences.getInt("waterMilliliters", 0),
				preferences.getString("locale", "zh-CN") ?: "zh-CN"
			)
		}
	}
}
