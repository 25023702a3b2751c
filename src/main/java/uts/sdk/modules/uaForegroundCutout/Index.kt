/*
 * Validates a foreground-cutout request and clamps its threshold and outline options to ranges or
 * defaults. It runs the native cutout on the "io" dispatcher, then reports the outcome on the
 * "main" dispatcher. A zero native code becomes a result with errCode 0. A nonzero code or a
 * thrown error becomes a CutoutForegroundFailImpl whose code comes from the known set. Each path
 * calls success or fail once, then complete with the same object. cutoutForegroundByJs wraps the
 * JSON-object options into typed options and delegates.
 */
package uts.sdk.modules.uaForegroundCutout

import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.Math
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts.console
import io.dcloud.uts.numberEquals

val UniErrorSubject = "ua-foreground-cutout"

val CutoutForegroundErrors: Map<Number, String> = Map(_uA(
	_uA(9008301, "src 不能为空"),
	_uA(9008302, "图片读取失败"),
	_uA(9008303, "当前平台不支持该抠图能力"),
	_uA(9008304, "主体识别失败"),
	_uA(9008305, "当前平台暂不支持 UTS 原生抠图"),
	_uA(9008306, "结果文件写入失败"),
	_uA(9008307, "Android 端本地分割依赖不可用")
))

fun buildSuccessResult(imagePath: String, width: Number, height: Number): CutoutForegroundResult {
	return CutoutForegroundResult(
		errCode = 0,
		errMsg = "cutoutForeground:ok",
		imagePath = imagePath,
		width = width,
		height = height
	)
}

// Codes outside the known error set are reported as 9008304
fun normalizeErrorCode(code: Number): Number {
	return when {
		numberEquals(code, 9008301) -> code
		numberEquals(code, 9008302) -> code
		numberEquals(code, 9008303) -> code
		numberEquals(code, 9008304) -> code
		numberEquals(code, 9008305) -> code
		numberEquals(code, 9008306) -> code
		numberEquals(code, 9008307) -> code
		else -> 9008304
	}
}

val cutoutForeground = fun(options: CutoutForegroundOptions) {
	// An empty src fails at once on the caller's thread with 9008301, and nothing is dispatched.
	if (options.src.length == 0) {
		val failImpl = CutoutForegroundFailImpl(9008301)
		console.error("[ua-foreground-cutout][android] invalid src", failImpl.errCode, failImpl.errMsg)
		options.fail?.invoke(failImpl)
		options.complete?.invoke(failImpl)
		return
	}

	// A negative width clamps to 0, so -3 becomes 0, and a missing width defaults to 5.
	val outlineWidth: Number = if (options.outlineWidth != null) {
		Math.max(0, options.outlineWidth!!)
	} else {
		5
	}

	val outlineInset: Number = if (options.outlineInset != null) {
		Math.max(0, options.outlineInset!!)
	} else {
		0
	}
	val outlineColor = options.outlineColor ?: "#FFFFFF"
	// The threshold is clamped into [0, 1], so 1.4 becomes 1 and -0.2 becomes 0.
	val threshold: Number = if (options.threshold != null) {
		Math.max(0, Math.min(1, options.threshold!!))
	} else {
		0.5
	}

	console.log("[ua-foreground-cutout][android] dispatching native cutout")

	// The native call runs off the main thread, and every callback is posted back to "main".
	UTSAndroid.getDispatcher("io").async(fun(_param) {
		try {
			val nativeResult = ForegroundCutoutNative.cutout(
				options.src,
				outlineWidth,
				outlineInset,
				outlineColor,
				threshold
			)
			UTSAndroid.getDispatcher("main").async(fun(_param) {
				if (nativeResult.code == 0) {
					val successResult = buildSuccessResult(
						imagePath = nativeResult.imagePath,
						width = nativeResult.width,
						height = nativeResult.height
					)
					console.log("[ua-foreground-cutout][android] success", JSON.stringify(successResult))
					options.success?.invoke(successResult)
					options.complete?.invoke(successResult)
				} else {
					// An unknown native code such as 42 becomes 9008304, and a nonempty native
					// message replaces the default errMsg.
					val failImpl = CutoutForegroundFailImpl(normalizeErrorCode(nativeResult.code))
					if (nativeResult.message.length > 0) {
						failImpl.errMsg = nativeResult.message
					}
					console.error("[ua-foreground-cutout][android] native fail", failImpl.errCode, failImpl.errMsg)
					options.fail?.invoke(failImpl)
					options.complete?.invoke(failImpl)
				}
			}, null)
		} catch (error: Throwable) {
			// Any Throwable from the native call is reported as 9008304 with the error text
			// appended.
			UTSAndroid.getDispatcher("main").async(fun(_param) {
				val failImpl = CutoutForegroundFailImpl(9008304)
				failImpl.errMsg = "UTS 调用异常: " + error
				console.error("[ua-foreground-cutout][android] exception", error)
				options.fail?.invoke(failImpl)
				options.complete?.invoke(failImpl)
			}, null)
		}
	}, null)
}

fun cutoutForegroundByJs(options: CutoutForegroundOptionsJSONObject) {
	cutoutForeground(CutoutForegroundOptions(
		src = options.src,
		threshold = options.threshold,
		outlineWidth = options.outlineWidth,
		outlineInset = options.outlineInset,
		outlineColor = options.outlineColor,
		success = fun(result) {
			options.success?.invoke(result)
		},
		fail = fun(failResult) {
			options.fail?.invoke(failResult)
		},
		complete = fun(result) {
			options.complete?.invoke(result)
		}
	))
}
