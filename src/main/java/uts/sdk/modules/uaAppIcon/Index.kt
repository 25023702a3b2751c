/*
 * Provides the module entry points. setAppIcon runs AppIconNative.setAppIcon and routes its
 * integer code to the callbacks, and setAppIconByJs adapts JS options to it. AppIconFailImpl reads
 * UniErrorSubject and AppIconErrors.
 */
package uts.sdk.modules.uaAppIcon

import io.dcloud.uts.Map
import io.dcloud.uts._uA
import io.dcloud.uts.console

val UniErrorSubject = "ua-app-icon"

val AppIconErrors: Map<Number, String> = Map<Number, String>(_uA(
	_uA(9008501, "当前设备不支持切换桌面图标"),
	_uA(9008502, "请求的桌面图标未注册"),
	_uA(9008503, "桌面图标切换失败")
))

val setAppIcon: (options: AppIconOptions) -> Unit = fun(options: AppIconOptions) {
	console.log("[ua-app-icon][android] bridge requested", options.icon)
	val result = AppIconNative.setAppIcon(options.icon)
	// 0 means success; any other code takes the fail path.
	if (result == 0) {
		val ok = AppIconResult(
			errCode = 0,
			errMsg = "ok",
			icon = options.icon
		)
		// Success and then complete receive the same object, synchronously.
		options.success?.invoke(ok)
		options.complete?.invoke(ok)
		console.log("[ua-app-icon][android] bridge succeeded", options.icon)
	} else {
		val error = AppIconFailImpl(result)
		// Replaces the table message set by AppIconFailImpl with AppIconNative's English text.
		error.errMsg = AppIconNative.getErrorMessage(result)
		options.fail?.invoke(error)
		options.complete?.invoke(error)
		console.error("[ua-app-icon][android] bridge failed", error.errCode, error.errMsg)
	}
}

/**
 * 供 JS 调用的入口，将 JSON 参数转换为 AppIconOptions
 */
fun setAppIconByJs(options: AppIconOptionsJSONObject){
    // Each callback is wrapped in a non-null lambda, so a missing JS callback is skipped only when
    // it is invoked.
    setAppIcon(AppIconOptions(
    	options.icon,
        success = {
            res -> options.success?.invoke(res)
        },
        fail = {
            res -> options.fail?.invoke(res)
        },
        complete = {
            res -> options.complete?.invoke(res)
        }
    ))
}
