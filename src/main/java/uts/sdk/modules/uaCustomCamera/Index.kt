/*
 * Launches the camera from either entry point. openCustomCamera checks for a current activity and
 * hands off to CustomCamera with a CameraCallback. The fail and success helpers build outcome
 * objects and call the caller's specific function before complete.
 */
package uts.sdk.modules.uaCustomCamera

import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA

val UniErrorSubject = "ua-custom-camera"
/**
 * ERROR_INVALID_ACTIVITY also covers unknown codes.
 */
val CustomCameraErrors = Map<Number, String>(_uA(
	_uA(CustomCamera.ERROR_PERMISSION_DENIED, "相机权限未授予"),
	_uA(CustomCamera.ERROR_CAMERA_UNAVAILABLE, "相机启动失败"),
	_uA(CustomCamera.ERROR_CAPTURE_FAILED, "拍照失败"),
	_uA(CustomCamera.ERROR_ALBUM_FAILED, "相册选择失败"),
	_uA(CustomCamera.ERROR_INVALID_ACTIVITY, "当前平台不支持自定义相机")
))

val openCustomCamera = fun(options: CustomCameraOptions) {
	val activity = UTSAndroid.getUniActivity()
	// With no current activity, failure is reported synchronously and nothing is launched.
	if (activity == null) {
		fail(options, CustomCamera.ERROR_INVALID_ACTIVITY, "当前页面不可用")
		return
	}
	CustomCamera.openCustomCamera(activity, CameraCallback(options), options.outputDirectory)
}

fun fail(options: CustomCameraOptions, code: Number, message: String) {
	val error = CustomCameraFailImpl(code)
	// The caller's message replaces the table message set by the constructor.
	error.errMsg = message
	options.fail?.invoke(error)
	// The same error object goes to both fail and complete.
	options.complete?.invoke(error)
}

fun success(
	options: CustomCameraOptions,
	imagePath: String,
	source: String,
	photoTakenAt: Number
) {
	val result = CustomCameraResult(
		errCode = 0,
		errMsg = "openCustomCamera:ok",
		imagePath = imagePath,
		source = source,
		photoTakenAt = photoTakenAt
	)
	options.success?.invoke(result)
	options.complete?.invoke(result)
}

fun openCustomCameraByJs(options: CustomCameraOptionsJSONObject) {
	// Each lambda forwards to the script callback only when it is set, so missing callbacks are
	// skipped.
	openCustomCamera(CustomCameraOptions(
		outputDirectory = options.outputDirectory,
		success = { result -> options.success?.invoke(result) },
		fail = { error -> options.fail?.invoke(error) },
		complete = { result -> options.complete?.invoke(result) }
	))
}
