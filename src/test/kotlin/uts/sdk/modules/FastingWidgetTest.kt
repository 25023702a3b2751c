/*
 * Checks the fasting widget as a launcher shows it. Each test places widgets at given dp sizes,
 * syncs data the way a page does, and reads back the views Robolectric inflated from the
 * provider's RemoteViews. A sync starts a sticker-copy thread, which is joined before any
 * assertion. The tests cover the small and large layouts, the rejection of invalid data, locale
 * and RTL redraws, water rounding, reloads from SharedPreferences, sticker order and sources, the
 * tap target and pin support.
 */
package uts.sdk.modules

import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import io.dcloud.host.HostActivity
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uA
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.uaFastingWidget.FastingWidgetError
import uts.sdk.modules.uaFastingWidget.FastingWidgetOptionsJSONObject
import uts.sdk.modules.uaFastingWidget.FastingWidgetProvider
import uts.sdk.modules.uaFastingWidget.R
import uts.sdk.modules.uaFastingWidget.reloadFastingWidgetByJs
import uts.sdk.modules.uaFastingWidget.requestFastingWidgetPinByJs
import uts.sdk.modules.uaFastingWidget.setFastingWidgetLocaleByJs
import uts.sdk.modules.uaFastingWidget.syncFastingWidgetByJs
import uts.sdk.modules.uaFastingWidget.syncFastingWidgetWaterByJs
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class FastingWidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Robolectric's AppWidgetManager; through shadowOf(manager) the tests create widgets and read
     * the view last drawn for each one.
     */
    private val manager = AppWidgetManager.getInstance(app)
    private val calls = mutableListOf<Pair<String, Any?>>()

    /** Places a widget as a launcher would, at the given size in dp. */
    private fun place(width: Int, height: Int): Int {
        // Each call makes a new widget id, so several widgets in one test are drawn independently.
        val id = shadowOf(manager).createWidget(FastingWidgetProvider::class.java, R.layout.fasting_widget_small)
        val size = Bundle().apply {
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, width)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, height)
        }
        // As a launcher does on a resize: the provider hears of it through onAppWidgetOptionsChanged.
        manager.updateAppWidgetOptions(id, size)
        return id
    }

    /**
     * Null when the widget's current layout has no such view, which is how the tests tell the
     * small layout from the large one.
     */
    private fun text(widget: Int, id: Int) = shadowOf(manager).getViewFor(widget).findViewById<TextView>(id)?.text?.toString()

    /** Syncs as a page would, then waits for the sticker copy thread that a sync starts. */
    private fun sync(calories: Number = 1234.5, stickers: List<String> = emptyList()) {
        // Joining every thread that appeared since this snapshot makes the sticker views final
        // before the assertions run.
        val before = Thread.getAllStackTraces().keys
        syncFastingWidgetByJs(FastingWidgetOptionsJSONObject().apply {
            calorieTarget = 2000
            todayCalories = calories
            todayStickerPaths = _uA(*stickers.toTypedArray())
            mealCount = 3
            proteinGrams = 45.5
            waterMilliliters = 800
            locale = "en-US"
            success = UTSCallback { calls.add("success" to it[0]) }
            fail = UTSCallback { calls.add("fail" to it[0]) }
            complete = UTSCallback { calls.add("complete" to it[0]) }
        })
        (Thread.getAllStackTraces().keys - before).forEach { it.join(10_000) }
    }

    /** Each sticker view's bitmap width, or 0 where the view is hidden. */
    private fun stickerWidths(widget: Int) = listOf(R.id.widget_sticker_0, R.id.widget_sticker_1, R.id.widget_sticker_2).map { id ->
        val image = shadowOf(manager).getViewFor(widget).findViewById<ImageView>(id)!!
        // Hidden stickers count as 0, so [3, 2, 1] means all three are shown, with images 3, 2 and
        // 1 pixels wide.
        if (image.visibility == View.VISIBLE) (image.drawable as BitmapDrawable).bitmap.width else 0
    }

    /**
     * A square PNG whose side length tells which source a sticker came from.
     */
    private fun image(size: Int) = File.createTempFile("sticker", ".png").apply {
        outputStream().use { Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun syncDrawsSmallAndLargeWidgets() {
        // 249 x 200 gets the small layout and 250 x 110 the large one, so in these cases a width
        // of 250 dp is where the large layout starts.
        val small = place(249, 200)
        val large = place(250, 110)
        sync()
        assertEquals(listOf("success", "complete"), calls.map { it.first })
        // The small layout shows label and value on one line. en-US formats with a thousands
        // comma, so 1234.5 becomes 1,234.5.
        assertEquals("Consumed: 1,234.5 kcal", text(small, R.id.widget_calories))
        assertEquals(null, text(small, R.id.widget_title))
        assertEquals(listOf("Consumed", "1,234.5 kcal", "Meals 3", "Protein 45.5 g", "Water 800 ml"),
            listOf(R.id.widget_title, R.id.widget_calories, R.id.widget_meals, R.id.widget_protein, R.id.widget_water).map { text(large, it) })
    }

    @Test
    fun negativeCaloriesFailAndKeepTheSavedValues() {
        val widget = place(110, 110)
        sync()
        calls.clear()
        // A negative calorie count is rejected with 9008601, and the widget keeps showing the
        // previous sync.
        sync(calories = -1)
        assertEquals(listOf("fail", "complete"), calls.map { it.first })
        val error = calls[0].second as FastingWidgetError
        assertEquals(listOf(9008601, "fastingWidget:invalid data"), listOf(error.errCode, error.errMsg))
        assertEquals("Consumed: 1,234.5 kcal", text(widget, R.id.widget_calories))
    }

    @Test
    fun localeAndWaterRedraw() {
        val widget = place(300, 150)
        sync()
        // The underscore form with a script and region is accepted, and so is the hyphenated tag
        // below. Each redraws the title in its language.
        setFastingWidgetLocaleByJs("zh_Hant_HK")
        assertEquals("已攝取", text(widget, R.id.widget_title))
        setFastingWidgetLocaleByJs("ar-EG")
        assertEquals("المستهلك", text(widget, R.id.widget_title))
        val root = shadowOf(manager).getViewFor(widget).findViewById<View>(R.id.widget_root)!!
        // Layout direction is resolved during measure, so the RTL check needs a measure first.
        root.measure(0, 0)
        assertEquals(View.LAYOUT_DIRECTION_RTL, root.layoutDirection)
        setFastingWidgetLocaleByJs("en")
        syncFastingWidgetWaterByJs(250.7)
        // 250.7 is truncated to 250, not rounded, and below -5 is clamped to 0.
        assertEquals("Water 250 ml", text(widget, R.id.widget_water))
        syncFastingWidgetWaterByJs(-5)
        assertEquals("Water 0 ml", text(widget, R.id.widget_water))
    }

    @Test
    fun reloadRedrawsFromTheSavedValues() {
        val widget = place(110, 110)
        sync()
        // Edits the stored todayCalories string directly. Reload redraws from the prefs without a
        // new sync, so 99 shows.
        app.getSharedPreferences("ua_fasting_widget", Context.MODE_PRIVATE).edit().putString("todayCalories", "99").commit()
        reloadFastingWidgetByJs()
        assertEquals("Consumed: 99 kcal", text(widget, R.id.widget_calories))
    }

    @Test
    fun firstThreeStickersShowFanned() {
        // Port 0 takes a free local port. The server hands out a 3-pixel PNG for the http sticker.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val served = image(3).readBytes()
        server.createContext("/sticker.png") { exchange ->
            exchange.sendResponseHeaders(200, served.size.toLong())
            exchange.responseBody.use { it.write(served) }
        }
        server.start()
        try {
            val widget = place(250, 110)
            sync(stickers = listOf(image(1).path, "file://" + image(2).path, "http://127.0.0.1:${server.address.port}/sticker.png", image(4).path))
            // Stored in reverse order: the third path is sticker 0.
            assertEquals(listOf(3, 2, 1), stickerWidths(widget))
            // Sticker 0 is tilted by -12 degrees in the fanned layout.
            assertEquals(-12f, shadowOf(manager).getViewFor(widget).findViewById<View>(R.id.widget_sticker_0)!!.rotation)
            // A sync with no stickers hides all three views.
            sync()
            assertEquals(listOf(0, 0, 0), stickerWidths(widget))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun tapOpensTheApp() {
        val widget = place(110, 110)
        sync()
        // Clicking the widget root starts HostActivity.
        shadowOf(manager).getViewFor(widget).findViewById<View>(R.id.widget_root)!!.performClick()
        assertEquals(HostActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun pinRequestFollowsTheLauncher() {
        // Robolectric reports pinning as unsupported by default, so the request returns false
        // until support is switched on.
        assertEquals(false, requestFastingWidgetPinByJs())
        shadowOf(manager).setRequestPinAppWidgetSupported(true)
        assertEquals(true, requestFastingWidgetPinByJs())
    }
}
