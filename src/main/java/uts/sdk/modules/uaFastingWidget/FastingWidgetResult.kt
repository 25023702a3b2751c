/*
 * Result object passed to success and complete callbacks, carrying errCode and errMsg.
 */
package uts.sdk.modules.uaFastingWidget

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class FastingWidgetResult(
	@JsonNotNull open var errCode: Number,
	@JsonNotNull open var errMsg: String
) : UTSObject()
