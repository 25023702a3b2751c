/*
 * Holds the same request fields as script callbacks, which openCustomCameraByJs wraps into
 * CustomCameraOptions.
 */
package uts.sdk.modules.uaCustomCamera

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class CustomCameraOptionsJSONObject : UTSJSONObject() {
	open var outputDirectory: String? = null
	open var success: UTSCallback? = null
	open var fail: UTSCallback? = null
	open var complete: UTSCallback? = null
}
