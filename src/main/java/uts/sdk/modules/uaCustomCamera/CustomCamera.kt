/*
 * Keeps one pending callback in a process-wide slot. openCustomCamera stores the callback and
 * starts CustomCameraActivity. The first of success, error or cancel to run forwards the outcome
 * and then clears the slot.
 */
package uts.sdk.modules.uaCustomCamera

import android.app.Activity
import android.content.Intent

/**
 * Android 原生 SDK 调用类。
 */
object CustomCamera {
	const val ERROR_PERMISSION_DENIED = 9008401
	const val ERROR_CAMERA_UNAVAILABLE = 9008402
	const val ERROR_CAPTURE_FAILED = 9008403
	const val ERROR_ALBUM_FAILED = 9008404
	const val ERROR_INVALID_ACTIVITY = 9008405

	interface Callback {
		fun success(imagePath: String, source: String, photoTakenAt: Double)
		fun error(code: Int, message: String)
		fun cancel()
	}

	/**
	 * Holds a single callback, so a second open before the first finishes replaces it and the
	 * earlier caller never hears back.
	 */
	private var callback: Callback? = null

	@JvmStatic
	fun openCustomCamera(activity: Activity, callback: Callback, outputDirectory: String? = null) {
		// A finishing or destroyed activity fails at once, before the slot is touched.
		if (activity.isFinishing || activity.isDestroyed) {
			callback.error(ERROR_INVALID_ACTIVITY, "Current activity is unavailable")
			return
		}
		this.callback = callback
		activity.startActivity(Intent(activity, CustomCameraActivity::class.java)
			.putExtra(CustomCameraActivity.EXTRA_OUTPUT_DIRECTORY, outputDirectory))
	}

	internal fun success(imagePath: String, source: String, photoTakenAt: Double) {
		callback?.success(imagePath, source, photoTakenAt)
		// Clearing after forwarding turns later reports for the same launch into no-ops.
		callback = null
	}

	internal fun error(code: Int, message: String) {
		callback?.error(code, message)
		callback = null
	}

	internal fun cancel() {
		callback?.cancel()
		callback = null
	}
}
