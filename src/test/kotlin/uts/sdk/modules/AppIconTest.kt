/*
 * Checks setAppIconByJs through a live HostActivity. Switching icons must leave only the chosen
 * activity alias enabled, "default" must leave none enabled, and a call without an activity must
 * fail. Each call's callbacks append a (kind, argument) pair to calls, so assertions read the
 * sequence of kinds and cast the argument to its result or error type.
 */
package uts.sdk.modules

import android.content.ComponentName
import android.content.pm.PackageManager
import io.dcloud.host.HostActivity
import io.dcloud.uniapp.IUniError
import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import uts.sdk.modules.uaAppIcon.AppIconOptionsJSONObject
import uts.sdk.modules.uaAppIcon.AppIconResult
import uts.sdk.modules.uaAppIcon.setAppIconByJs

@RunWith(RobolectricTestRunner::class)
class AppIconTest {
    private val calls = mutableListOf<Pair<String, Any?>>()

    private fun switchTo(name: String) = setAppIconByJs(AppIconOptionsJSONObject().apply {
        icon = name
        success = UTSCallback { calls.add("success" to it[0]) }
        fail = UTSCallback { calls.add("fail" to it[0]) }
        complete = UTSCallback { calls.add("complete" to it[0]) }
    })

    /**
     * Reads the package manager's state for three of the aliases. An alias counts only when it is
     * explicitly ENABLED, so the default state counts as off.
     */
    private fun enabledAliases(activity: HostActivity) = activity.packageManager.let { pm ->
        listOf("AppIconFemale", "AppIconMidAutumnFemale", "AppIconChristmasMale").filter {
            pm.getComponentEnabledSetting(ComponentName(activity, "uts.sdk.modules.uaAppIcon.$it")) ==
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        }
    }

    @Test
    fun namedIconEnablesItsAliasAloneAndDefaultNone() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        switchTo("female")
        switchTo("mid-autumn-female")
        assertEquals(listOf("AppIconMidAutumnFemale"), enabledAliases(activity))
        // Index 2 is the second switch's success, since the first switch already added a success
        // and a complete.
        val result = calls[2].second as AppIconResult
        assertEquals(listOf("success", "complete"), calls.drop(2).map { it.first })
        assertEquals(listOf(0, "ok", "mid-autumn-female"), listOf(result.errCode, result.errMsg, result.icon))
        switchTo("default")
        assertEquals(emptyList<String>(), enabledAliases(activity))
    }

    @Test
    fun withoutActivityFailsWith9008502() {
        // Creating and then destroying the host leaves no live activity, so the call fails with
        // 9008502.
        Robolectric.buildActivity(HostActivity::class.java).setup().destroy()
        switchTo("female")
        assertEquals(listOf("fail", "complete"), calls.map { it.first })
        val error = calls[0].second as IUniError
        assertEquals(listOf(9008502, "uni-app activity is unavailable"), listOf(error.errCode, error.errMsg))
    }
}
