/*
 * Error type handed to fail, with a writable numeric code.
 */
package uts.sdk.modules.uaCustomCamera

import io.dcloud.uniapp.IUniError

interface CustomCameraFail : IUniError {
	override var errCode: Number
}
