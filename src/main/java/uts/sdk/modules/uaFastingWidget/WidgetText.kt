/*
 * Builds the label strings for a daily intake widget from one WidgetData snapshot. The constructor
 * gets a language code from languageFor, formats the calorie target, the consumed calories and the
 * protein with a number format for that language, and then the init block fills every public
 * string from one branch per language. Codes that no branch matches get the English strings. The
 * strings are set once at construction, so new data needs a new instance.
 */
package uts.sdk.modules.uaFastingWidget

import java.text.NumberFormat

internal class WidgetText(data : WidgetData) {
	/**
	 * True only for the Arabic code. Every other code, including unknown ones, is left to right.
	 */
	val isRtl : Boolean
	val title : String
	val calories : String
	val consumedCompact : String
	val progress : String
	val target : String
	val targetCompact : String
	val meals : String
	val protein : String
	val water : String

	/**
	 * These properties are declared after the public vals but still run before the init block,
	 * because Kotlin runs property initializers and init blocks in source order. The init block
	 * reads the formatted amounts below.
	 */
	private val language = languageFor(data.locale)
	/**
	 * Shows at most one decimal and drops trailing zeros. For example, 1500.0 becomes 1500 (or
	 * 1,500 where the locale groups digits) and 62.46 becomes 62.5.
	 */
	private val numberFormat = NumberFormat.getNumberInstance(localeFor(language)).apply {
		maximumFractionDigits = 1
		minimumFractionDigits = 0
	}
	private val targetAmount = numberFormat.format(data.calorieTarget)
	private val calorieAmount = numberFormat.format(data.todayCalories)
	private val proteinAmount = numberFormat.format(data.proteinGrams)
	private val percent = if (data.calorieTarget > 0) {
		((data.todayCalories / data.calorieTarget) * 100).toInt().coerceIn(0, 999)
	} else {
		0
	}

	init {
		isRtl = language == "ar"
		// The vals have no initializers, so each branch must assign all nine strings. A new
		// property has to be added to every branch.
		when (language) {
			"zh-TW" -> {
				title = "已攝取"
				calories = "$calorieAmount 大卡"
				consumedCompact = "已攝取：$calorieAmount 大卡"
				progress = "目標卡路里"
				target = "$targetAmount 大卡"
				targetCompact = "目標：$targetAmount 大卡"
				meals = "餐次 ${data.mealCount}"
				protein = "蛋白質 ${proteinAmount} g"
				water = "飲水 ${data.waterMilliliters} ml"
			}
			"zh-CN" -> {
				title = "已摄入"
				calories = "$calorieAmount 千卡"
				consumedCompact = "已摄入：$calorieAmount 千卡"
				progress = "目标卡路里"
				target = "$targetAmount 千卡"
				targetCompact = "目标：$targetAmount 千卡"
				meals = "餐次 ${data.mealCount}"
				protein = "蛋白质 ${proteinAmount} g"
				water = "饮水 ${data.waterMilliliters} ml"
			}
			"ko" -> {
				title = "섭취 완료"
				calories = "$calorieAmount kcal"
				consumedCompact = "섭취 완료: $calorieAmount kcal"
				progress = "목표 칼로리"
				target = "$targetAmount kcal"
				targetCompact = "목표: $targetAmount kcal"
				meals = "식사 ${data.mealCount}회"
				protein = "단백질 ${proteinAmount} g"
				water = "물 ${data.waterMilliliters} ml"
			}
			"ja" -> {
				title = "摂取済み"
				calories = "$calorieAmount kcal"
				consumedCompact = "摂取済み：$calorieAmount kcal"
				progress = "目標カロリー"
				target = "$targetAmount kcal"
				targetCompact = "目標：$targetAmount kcal"
				meals = "食事 ${data.mealCount}"
				protein = "たんぱく質 ${proteinAmount} g"
				water = "水分 ${data.waterMilliliters} ml"
			}
			"ar" -> {
				title = "المستهلك"
				calories = "$calorieAmount سعرة"
				consumedCompact = "المستهلك: $calorieAmount سعرة"
				progress = "السعرات المستهدفة"
				target = "$targetAmount سعرة"
				targetCompact = "الهدف: $targetAmount سعرة"
				meals = "الوجبات ${data.mealCount}"
				protein = "البروتين ${proteinAmount} غ"
				water = "الماء ${data.waterMilliliters} مل"
			}
			else -> {
				title = "Consumed"
				calories = "$calorieAmount kcal"
				consumedCompact = "Consumed: $calorieAmount kcal"
				progress = "Calorie target"
				target = "$targetAmount kcal"
				targetCompact = "Target: $targetAmount kcal"
				meals = "Meals ${data.mealCount}"
				protein = "Protein ${proteinAmount} g"
				water = "Water ${data.waterMilliliters} ml"
			}
		}
	}
}
