/*
 * Failure type for cutout callbacks, exposing a mutable numeric error code.
 */
package uts.sdk.modules.uaForegroundCutout

import io.dcloud.uniapp.IUniError

interface CutoutForegroundFail : IUniError {
	override var errCode : Number
}
