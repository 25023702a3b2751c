/*
 * Typed options for a widget sync. Both calorie figures are required, while the sticker paths,
 * other figures and locale may be null. The success, fail and complete callbacks are optional and
 * receive a result, an error or a plain object.
 */
package uts.sdk.modules.uaFastingWidget

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class FastingWidgetOptions(
    @JsonNotNull
    open var calorieTarget: Number,
    @JsonNotNull
    open var todayCalories: Number,
    open var todayStickerPaths: UTSArray<String>? = null,
    open var mealCount: Number? = null,
    open var proteinGrams: Number? = null,
    open var waterMilliliters: Number? = null,
    open var locale: String? = null,
    open var success: ((res: FastingWidgetResult) -> Unit)? = null,
    open var fail: ((error: FastingWidgetError) -> Unit)? = null,
    open var complete: ((res: UTSObject) -> Unit)? = null,
) : UTSObject()
