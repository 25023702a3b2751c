/*
 * Carries the output directory and the optional callbacks for one request; complete receives
 * either a result or an error.
 */
package uts.sdk.modules.uaCustomCamera

import io.dcloud.uts.UTSObject

open class CustomCameraOptions(
	var outputDirectory: String? = null,
	var success: ((result: CustomCameraResult) -> Unit)? = null,
	var fail: ((error: CustomCameraFail) -> Unit)? = null,
	var complete: ((result: Any) -> Unit)? = null
) : UTSObject()
