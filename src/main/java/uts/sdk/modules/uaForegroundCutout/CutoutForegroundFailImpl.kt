package uts.sdk.modules.uaForegroundCutout

import io.dcloud.uniapp.UniError

open class CutoutForegroundFailImpl(errCode : Number) : UniError(), CutoutForegroundFail {
	override lateinit var errCode : Number

	init {
		this.errSubject = UniErrorSubject
		this.errCode = errCode
		// A code missing from CutoutForegroundErrors gives an empty message.
		this.errMsg = CutoutForegroundErrors.get(errCode) ?: ""
	}
}
