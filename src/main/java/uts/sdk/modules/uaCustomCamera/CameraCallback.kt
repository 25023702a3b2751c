/*
 * Adapts the native camera's callback to the request's success, fail and complete functions,
 * normalising the source and the error code before delivery.
 */
package uts.sdk.modules.uaCustomCamera

open class CameraCallback(private var options: CustomCameraOptions) : CustomCamera.Callback {
	override fun success(imagePath: String, source: String, photoTakenAt: Double) {
		// Any source other than "album" is reported as "camera", so "gallery" comes back as
		// "camera".
		success(options, imagePath, if (source == "album") "album" else "camera", photoTakenAt)
	}

	override fun error(code: Int, message: String) {
		// Unknown error codes are reported as an invalid activity
		fail(options, when (code) {
			CustomCamera.ERROR_PERMISSION_DENIED,
			CustomCamera.ERROR_CAMERA_UNAVAILABLE,
			CustomCamera.ERROR_CAPTURE_FAILED,
			CustomCamera.ERROR_ALBUM_FAILED -> code
			else -> CustomCamera.ERROR_INVALID_ACTIVITY
		}, message)
	}

	override fun cancel() {
		// Cancel calls only complete, never success or fail, with errCode 0 and a zero timestamp.
		val result = CustomCameraResult(
			errCode = 0,
			errMsg = "openCustomCamera:cancel",
			imagePath = "",
			source = "camera",
			photoTakenAt = 0
		)
		options.complete?.invoke(result)
	}
}
