package uts.sdk.modules.uaForegroundCutout

import io.dcloud.uniapp.UniError

open class CutoutForegroundFailImpl(errCode : Number) : UniError(), CutoutForegroundFail {
	override lateinit var errCode : Number

	init {
		this.errSubject = uniErrorSubject
		this.errCode = errCode
		// A code missing from cutoutForegroundErrors gives an empty message.
		this.errMsg = cutoutForegroundErrors.get(errCode) ?: ""
	}
}
