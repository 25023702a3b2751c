/*
 * Builds an error tagged with this module's subject, with its message looked up by code.
 */
package uts.sdk.modules.uaCustomCamera

import io.dcloud.uniapp.UniError

open class CustomCameraFailImpl(errCode: Number) : UniError(), CustomCameraFail {
	override lateinit var errCode: Number

	init {
		errSubject = UniErrorSubject
		this.errCode = errCode
		// Codes missing from the table get an empty message.
		errMsg = CustomCameraErrors[errCode] ?: ""
	}
}
