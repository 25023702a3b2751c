/*
 * Carries a numeric error code and message, the type that the options' fail callback receives.
 */
package uts.sdk.modules.uaFastingWidget

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class FastingWidgetError(
    @JsonNotNull
    open var errCode: Number,
    @JsonNotNull
    open var errMsg: String,
) : UTSObject()
