/*
 * Exposes the widget's script-facing API: each function value forwards to FastingWidgetNative, and
 * each ByJs function only calls its matching value. Only syncFastingWidget checks input and
 * reports through callbacks; requestFastingWidgetPin returns its Boolean directly.
 */
package uts.sdk.modules.uaFastingWidget

import io.dcloud.uts.UTSArray
import io.dcloud.uts.compareTo

fun success(): FastingWidgetResult {
	return FastingWidgetResult(0, "fastingWidget:ok")
}

fun invalidData(): FastingWidgetError {
	return FastingWidgetError(9008601, "fastingWidget:invalid data")
}

/**
 * Target and today's calories must both be non-negative, or nothing is stored and fail gets code
 * 9008601. Missing optional fields go out as an empty sticker list, zeros and locale zh-CN.
 * complete runs last with the same object given to success or fail.
 */
val syncFastingWidget: (FastingWidgetOptions) -> Unit = { options: FastingWidgetOptions ->
	if (options.calorieTarget >= 0 && options.todayCalories >= 0) {
		FastingWidgetNative.sync(
			options.calorieTarget.toDouble(),
			options.todayCalories.toDouble(),
			options.todayStickerPaths ?: UTSArray<String>(),
			(options.mealCount ?: 0).toInt(),
			(options.proteinGrams ?: 0).toDouble(),
			(options.waterMilliliters ?: 0).toInt(),
			options.locale ?: "zh-CN"
		)
		val result = success()
		options.success?.invoke(result)
		options.complete?.invoke(result)
	} else {
		val error = invalidData()
		options.fail?.invoke(error)
		options.complete?.invoke(error)
	}
}

/**
 * Rewraps the JSON object's callbacks in lambdas so the typed options carry them; the data fields
 * pass through unchanged.
 */
fun syncFastingWidgetByJs(options: FastingWidgetOptionsJSONObject) {
	syncFastingWidget(FastingWidgetOptions(
		calorieTarget = options.calorieTarget,
		todayCalories = options.todayCalories,
		todayStickerPaths = options.todayStickerPaths,
		mealCount = options.mealCount,
		proteinGrams = options.proteinGrams,
		waterMilliliters = options.waterMilliliters,
		locale = options.locale,
		success = { result -> options.success?.invoke(result) },
		fail = { error -> options.fail?.invoke(error) },
		complete = { result -> options.complete?.invoke(result) }
	))
}

val reloadFastingWidget: () -> Unit = {
	FastingWidgetNative.reload()
}

fun reloadFastingWidgetByJs() {
	reloadFastingWidget()
}

val setFastingWidgetLocale: (String) -> Unit = { locale: String ->
	FastingWidgetNative.setLocale(locale)
}

fun setFastingWidgetLocaleByJs(locale: String) {
	setFastingWidgetLocale(locale)
}

val syncFastingWidgetWater: (Number) -> Unit = { waterMilliliters: Number ->
	FastingWidgetNative.setWaterMilliliters(io.dcloud.uts.Math.max(0, waterMilliliters).toInt())
}

fun syncFastingWidgetWaterByJs(waterMilliliters: Number) {
	syncFastingWidgetWater(waterMilliliters)
}

val requestFastingWidgetPin: () -> Boolean = {
	FastingWidgetNative.requestPinWidget()
}

fun requestFastingWidgetPinByJs(): Boolean {
	return requestFastingWidgetPin()
}
