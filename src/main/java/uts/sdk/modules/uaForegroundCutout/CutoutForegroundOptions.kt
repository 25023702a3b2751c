/*
 * Typed options for a foreground cutout call: a required source string, optional threshold and
 * outline settings, and success, fail and complete callbacks.
 */
package uts.sdk.modules.uaForegroundCutout

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CutoutForegroundOptions(
	@JsonNotNull var src : String,
	var threshold : Number? = null,
	var outlineWidth : Number? = null,
	var outlineInset : Number? = null,
	var outlineColor : String? = null,
	var success : ((result : CutoutForegroundResult) -> Unit)? = null,
	var fail : ((result : CutoutForegroundFail) -> Unit)? = null,
	var complete : ((result : Any) -> Unit)? = null
) : UTSObject()
