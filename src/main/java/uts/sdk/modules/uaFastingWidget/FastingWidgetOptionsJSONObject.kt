/*
 * Holds the same sync options as mutable properties of a UTSJSONObject, with the callbacks typed
 * only as UTSCallback.
 */
package uts.sdk.modules.uaFastingWidget

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class FastingWidgetOptionsJSONObject : UTSJSONObject() {
    /**
     * Reading either lateinit calorie field before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    open lateinit var calorieTarget: Number
    
    open lateinit var todayCalories: Number
    open var todayStickerPaths: UTSArray<String>? = null
    open var mealCount: Number? = null
    open var proteinGrams: Number? = null
    open var waterMilliliters: Number? = null
    open var locale: String? = null
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
