/*
 * Outcome passed to success and complete: a status code and message, the image path, its source
 * and its capture time.
 */
package uts.sdk.modules.uaCustomCamera

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CustomCameraResult(
	@JsonNotNull var errCode: Number,
	@JsonNotNull var errMsg: String,
	@JsonNotNull var imagePath: String,
	@JsonNotNull var source: String,
	@JsonNotNull var photoTakenAt: Number
) : UTSObject()
