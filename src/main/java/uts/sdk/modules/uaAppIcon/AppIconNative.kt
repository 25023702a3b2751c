/*
 * Switches the Android launcher icon by toggling activity-alias components. It disables every
 * known alias, then enables the one derived from the requested name, or none for "default". It
 * returns 0 on success or an error code, which getErrorMessage turns into text.
 */
package uts.sdk.modules.uaAppIcon

import android.app.Activity
import android.content.ComponentName
import android.content.pm.PackageManager
import io.dcloud.uts.UTSAndroid

internal object AppIconNative {
	/**
	 * 25 aliases: AppIconFemale, plus a Male and a Female variant for each of the twelve names,
	 * e.g. AppIconMidAutumnMale.
	 */
	private val knownAliases = listOf("AppIconFemale") +
		listOf(
			"SpringFestival",
			"NewYearsEve",
			"NewYearsDay",
			"LanternFestival",
			"LaborDay",
			"DragonBoat",
			"MidAutumn",
			"NationalDay",
			"WinterSolstice",
			"Christmas",
			"Valentines",
			"Halloween"
		).flatMap { listOf("AppIcon${it}Male", "AppIcon${it}Female") }

	/**
	 * Alias class names use this fixed prefix, combined with the app's packageName.
	 */
	private const val ALIAS_PACKAGE = "uts.sdk.modules.uaAppIcon"

	fun setAppIcon(icon: String): Int {
		val activity: Activity = UTSAndroid.getUniActivity() ?: return 9008502
		val packageManager: PackageManager = activity.packageManager
		return try {
			// "default" restores the main launcher entry; other names map to e.g. "mid-autumn" -> "AppIconMidAutumn"
			val targetAlias = if (icon == "default") {
				null
			} else {
				"AppIcon" + icon.split("-").joinToString("") { part ->
					if (part.isEmpty()) part else part.substring(0,1).uppercase() + part.substring(1)
				}
			}

			// A name that is no known alias changes nothing.
			if (targetAlias != null && targetAlias !in knownAliases) {
				// For example, "halloween-male" becomes AppIconHalloweenMale and passes, while
				// "easter-male" gives AppIconEasterMale, which is not in the list.
				return 9008501
			}

			// Disabling all aliases first leaves at most one enabled. An exception partway through
			// leaves the earlier aliases disabled and returns 9008503.
			knownAliases.forEach { alias ->
				packageManager.setComponentEnabledSetting(
					ComponentName(activity.packageName, "$ALIAS_PACKAGE.$alias"),
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP
				)
			}

			if (targetAlias != null) {
				packageManager.setComponentEnabledSetting(
					ComponentName(activity.packageName, "$ALIAS_PACKAGE.$targetAlias"),
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP
				)
			}
			0
		} catch (error: Exception) {
			9008503
		}
	}

	/**
	 * Any code other than 9008501 and 9008502, including 9008503, gets the generic text.
	 */
	fun getErrorMessage(errorCode: Int): String {
		return when (errorCode) {
			9008501 -> "icon must be default or female"
			9008502 -> "uni-app activity is unavailable"
			else -> "unable to update launcher icon"
		}
	}
}
