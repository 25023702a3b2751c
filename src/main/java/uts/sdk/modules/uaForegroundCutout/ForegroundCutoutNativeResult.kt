/*
 * Native-side cutout result: integer code, message, image path and size.
 */
package uts.sdk.modules.uaForegroundCutout

data class ForegroundCutoutNativeResult(
	val code : Int,
	val message : String,
	val imagePath : String,
	val width : Int,
	val height : Int,
)
