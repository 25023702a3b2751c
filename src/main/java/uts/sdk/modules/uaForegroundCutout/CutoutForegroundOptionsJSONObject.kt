/*
 * JSON-object form of the cutout options, holding callbacks as generic UTSCallback values.
 */
package uts.sdk.modules.uaForegroundCutout

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class CutoutForegroundOptionsJSONObject : UTSJSONObject() {
	/**
	 * Lateinit, so reading it before it is set throws.
	 */
	lateinit var src : String
	var threshold : Number? = null
	var outlineWidth : Number? = null
	var outlineInset : Number? = null
	var outlineColor : String? = null
	var success : UTSCallback? = null
	var fail : UTSCallback? = null
	var complete : UTSCallback? = null
}
