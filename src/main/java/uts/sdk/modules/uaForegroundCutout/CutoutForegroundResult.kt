/*
 * Success payload for a cutout: error code and message, the output image path, and its width and
 * height.
 */
package uts.sdk.modules.uaForegroundCutout

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CutoutForegroundResult(
	@JsonNotNull var errCode : Number,
	@JsonNotNull var errMsg : String,
	@JsonNotNull var imagePath : String,
	@JsonNotNull var width : Number,
	@JsonNotNull var height : Number
) : UTSObject()
