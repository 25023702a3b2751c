// The example: plays the uni-app host's part under Robolectric. It starts the host activity,
// places one home-screen widget as a launcher would, calls each plug-in's ...ByJs function as a
// page would, with inputs from -D properties, and prints what every callback receives.
package example

import android.Manifest
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import io.dcloud.host.HostActivity
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import uts.sdk.modules.uaAppIcon.AppIconOptionsJSONObject
import uts.sdk.modules.uaAppIcon.setAppIconByJs
import uts.sdk.modules.uaCustomCamera.CustomCameraActivity
import uts.sdk.modules.uaCustomCamera.CustomCameraOptionsJSONObject
import uts.sdk.modules.uaCustomCamera.openCustomCameraByJs
import uts.sdk.modules.uaFastingWidget.FastingWidgetOptionsJSONObject
import uts.sdk.modules.uaFastingWidget.FastingWidgetProvider
import uts.sdk.modules.uaFastingWidget.R
import uts.sdk.modules.uaFastingWidget.reloadFastingWidgetByJs
import uts.sdk.modules.uaFastingWidget.requestFastingWidgetPinByJs
import uts.sdk.modules.uaFastingWidget.setFastingWidgetLocaleByJs
import uts.sdk.modules.uaFastingWidget.syncFastingWidgetByJs
import uts.sdk.modules.uaFastingWidget.syncFastingWidgetWaterByJs
import uts.sdk.modules.uaForegroundCutout.CutoutForegroundOptionsJSONObject
import uts.sdk.modules.uaForegroundCutout.cutoutForegroundByJs
import java.io.File

/**
 * Runs under Robolectric, so the host activity, the widget manager and permissions are all
 * simulated in the JVM. The single test drives every plug-in in turn and asserts nothing, so what
 * it prints is its whole output.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * Counts complete callbacks across all calls. awaitComplete compares it with a value taken
     * before a call to tell when that call has finished.
     */
    private var completed = 0

    /**
     * An unset or empty -D property falls back to the default, so -Dlocale= behaves as if locale
     * were not given at all.
     */
    private fun property(name: String, default: String) = System.getProperty(name)?.takeIf { it.isNotEmpty() } ?: default

    /**
     * Each callback prints its first argument as JSON under the call name and kind, e.g.
     * "syncFastingWidget success: {...}". Only the complete kind bumps the counter.
     */
    private fun callback(call: String, kind: String) = UTSCallback { args ->
        println("$call $kind: ${JSON.stringify(args[0])}")
        if (kind == "complete") completed++
    }

    /** Gives a page's options object its three callbacks, printed under the call's name. */
    private fun <T : UTSJSONObject> T.printing(call: String, set: T.(UTSCallback, UTSCallback, UTSCallback) -> Unit) = apply {
        set(callback(call, "success"), callback(call, "fail"), callback(call, "complete"))
    }

    /** Runs the main looper, and lets the io dispatcher work, until a complete arrives. */
    private fun awaitComplete(before: Int) {
        // Polls at most 600 times with 50 ms sleeps, about 30 seconds. It then returns silently
        // even if no complete came, so a hung call ends the run rather than blocking it.
        for (attempt in 0 until 600) {
            // Callbacks posted to the main looper only run when Robolectric's paused looper is
            // idled, so this must come before the counter check.
            ShadowLooper.idleMainLooper()
            if (completed > before) return
            Thread.sleep(50)
        }
    }

    private fun printWidget(manager: AppWidgetManager, widget: Int) {
        // Robolectric keeps the view inflated from the last RemoteViews sent to this widget, so
        // each print shows the widget as a launcher would currently draw it.
        val view = shadowOf(manager).getViewFor(widget)
        // Views that the current layout lacks give null and are dropped, so a small layout prints
        // fewer fields than a large one.
        val texts = listOf(R.id.widget_title, R.id.widget_calories, R.id.widget_meals, R.id.widget_protein, R.id.widget_water)
            .mapNotNull { view.findViewById<TextView>(it)?.text }
        val stickers = listOf(R.id.widget_sticker_0, R.id.widget_sticker_1, R.id.widget_sticker_2)
            .count { view.findViewById<View>(it)?.visibility == View.VISIBLE }
        println("widget: ${texts.joinToString(" | ")} | stickers shown: $stickers")
    }

    /**
     * Searches the view tree depth-first for a Button whose text equals the label, and returns the
     * first match or null.
     */
    private fun findButton(view: View, label: String): Button? = when (view) {
        is Button -> view.takeIf { it.text == label }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findButton(view.getChildAt(it), label) }
        else -> null
    }

    @Test
    fun run() {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val manager = AppWidgetManager.getInstance(host)
        // Creates a widget bound to FastingWidgetProvider with the small layout, as a launcher
        // placing it would.
        val widget = shadowOf(manager).createWidget(FastingWidgetProvider::class.java, R.layout.fasting_widget_small)
        // "250x110" splits into width 250 and height 110 in dp. A value with no x has only one
        // part, and the destructuring throws.
        val (width, height) = property("widgetSize", "250x110").split("x").map { it.toInt() }
        // The provider hears of the size through onAppWidgetOptionsChanged, and the size decides
        // which fields the later prints show.
        manager.updateAppWidgetOptions(widget, Bundle().apply {
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, width)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, height)
        })

        setAppIconByJs(AppIconOptionsJSONObject().printing("setAppIcon") { s, f, c ->
            icon = property("icon", "mid-autumn-female"); success = s; fail = f; complete = c
        })

        // Snapshots the live threads so the threads the sync starts can be found afterwards as the
        // difference and joined.
        val threads = Thread.getAllStackTraces().keys
        syncFastingWidgetByJs(FastingWidgetOptionsJSONObject().printing("syncFastingWidget") { s, f, c ->
            calorieTarget = property("calorieTarget", "1800").toDouble()
            todayCalories = property("todayCalories", "1234.5").toDouble()
            // The stickers property is a comma-separated list of paths. Blank entries are dropped,
            // so an unset property gives no stickers.
            todayStickerPaths = _uA(*property("stickers", "").split(",").filter { it.isNotBlank() }.toTypedArray())
            mealCount = property("mealCount", "3").toInt()
            proteinGrams = property("proteinGrams", "62.5").toDouble()
            waterMilliliters = property("waterMilliliters", "1200").toInt()
            locale = property("locale", "en")
            success = s; fail = f; complete = c
        })
        // The sticker copy runs on a thread of its own, and redraws the widget when it is done.
        (Thread.getAllStackTraces().keys - threads).forEach { it.join(10_000) }
        printWidget(manager, widget)
        syncFastingWidgetWaterByJs(property("water", "1500.7").toDouble())
        printWidget(manager, widget)
        // The locale changes first, then reload redraws from the saved values in that locale.
        setFastingWidgetLocaleByJs(property("newLocale", "zh-CN"))
        reloadFastingWidgetByJs()
        printWidget(manager, widget)
        // Prints the Boolean the pin request returns, which depends on whether the simulated
        // launcher supports pinning.
        println("requestFastingWidgetPin: ${requestFastingWidgetPinByJs()}")

        // The camera: Android grants the permission and starts the activity; the album hands back the image.
        val image = File(property("image", "")).absoluteFile
        // Granting CAMERA first lets the camera activity open the camera in onCreate instead of
        // asking for the permission.
        shadowOf(host.application).grantPermissions(Manifest.permission.CAMERA)
        openCustomCameraByJs(CustomCameraOptionsJSONObject().printing("openCustomCamera") { s, f, c ->
            outputDirectory = property("outputDirectory", File(host.cacheDir, "camera").path); success = s; fail = f; complete = c
        })
        // The plug-in only starts an activity here. If none was started, the camera step is
        // skipped.
        shadowOf(host).nextStartedActivity?.let { intent ->
            val camera = Robolectric.buildActivity(CustomCameraActivity::class.java, intent).setup().get()
            // The album button starts an ACTION_PICK for a result. The next line answers it with
            // the chosen image as a file Uri, as a gallery app would.
            findButton(camera.window.decorView, "相册")!!.performClick()
            shadowOf(camera).receiveResult(shadowOf(camera).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        }

        // Taken just before the cutout call so that awaitComplete waits for this call's own
        // complete.
        val before = completed
        cutoutForegroundByJs(CutoutForegroundOptionsJSONObject().printing("cutoutForeground") { s, f, c ->
            src = image.path
            threshold = property("threshold", "0.5").toDouble()
            outlineWidth = property("outlineWidth", "5").toDouble()
            outlineInset = property("outlineInset", "0").toDouble()
            outlineColor = property("outlineColor", "#FFFFFF")
            success = s; fail = f; complete = c
        })
        // Without this wait the test method would return, and the runner would tear down, before
        // the cutout's callbacks print.
        awaitComplete(before)
    }
}
