/*
 * Runs cutoutForegroundByJs on generated PNGs with a live host and waits for each call's complete.
 * It checks the cropped result: its size, where the red shape and the green outline fall, and the
 * transparent background. It also checks the largest region is kept, that a threshold below zero
 * keeps everything, and the error codes for an empty or missing source. Results and errors are
 * collected as (kind, argument) pairs in calls.
 */
package uts.sdk.modules

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import io.dcloud.host.HostActivity
import io.dcloud.uniapp.IUniError
import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import uts.sdk.modules.uaForegroundCutout.CutoutForegroundOptionsJSONObject
import uts.sdk.modules.uaForegroundCutout.CutoutForegroundResult
import uts.sdk.modules.uaForegroundCutout.cutoutForegroundByJs
import java.io.File
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class CutoutForegroundTest {
    private val calls = mutableListOf<Pair<String, Any?>>()

    /**
     * Each test starts a host activity first, so the call runs with a live host as it would on a
     * page.
     */
    @Before
    fun startHost() {
        Robolectric.buildActivity(HostActivity::class.java).setup()
    }

    /** A 200x160 white PNG with an 80x80 red square at (60, 40), and a 10x10 blue one at (180, 140) if asked. */
    private fun photo(withSpeck: Boolean = false): String {
        val bitmap = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        canvas.drawRect(60f, 40f, 140f, 120f, Paint().apply { color = Color.RED })
        if (withSpeck) canvas.drawRect(180f, 140f, 190f, 150f, Paint().apply { color = Color.BLUE })
        val file = File.createTempFile("photo", ".png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    /** Cuts out as a page would and runs the dispatchers until complete arrives. */
    private fun cutout(path: String, threshold: Number? = null, width: Number? = null, inset: Number? = null) {
        // Each earlier call left two entries, a result and a complete. So the third call in a test
        // waits for 3 completes.
        val completes = calls.size / 2 + 1
        cutoutForegroundByJs(CutoutForegroundOptionsJSONObject().apply {
            src = path
            this.threshold = threshold
            outlineWidth = width
            outlineInset = inset
            outlineColor = "#00FF00"
            success = UTSCallback { calls.add("success" to it[0]) }
            fail = UTSCallback { calls.add("fail" to it[0]) }
            complete = UTSCallback { calls.add("complete" to it[0]) }
        })
        // Idles the main looper and stops once the new complete arrives. It gives up after 600
        // tries of 50 ms, about 30 seconds.
        for (attempt in 0 until 600) {
            ShadowLooper.idleMainLooper()
            if (calls.count { it.first == "complete" } == completes) return
            Thread.sleep(50)
        }
    }

    private fun result(): Pair<CutoutForegroundResult, Bitmap> {
        // This also fails the test if the cutout failed or the wait timed out.
        assertEquals(listOf("success", "complete"), calls.map { it.first })
        val result = calls[0].second as CutoutForegroundResult
        assertTrue(result.imagePath.startsWith("file://") && result.imagePath.endsWith(".png"))
        val bitmap = BitmapFactory.decodeFile(result.imagePath.removePrefix("file://"))
        assertEquals(listOf(result.width, result.height), listOf(bitmap.width, bitmap.height))
        return result to bitmap
    }

    /**
     * Allows a difference of up to 2 pixels either way.
     */
    private fun assertNear(expected: Int, actual: Number) = assertTrue("$actual is not near $expected", abs(expected - actual.toInt()) <= 2)

    @Test
    fun cutsOutTheShapeWithItsOutline() {
        // 10% of the 80-pixel square is an 8-pixel outline around it.
        cutout(photo(), width = 10)
        val (result, bitmap) = result()
        assertEquals("cutoutForeground:ok", result.errMsg)
        // 80 + 2 × 8 = 96: the square plus the outline on both sides.
        assertNear(96, result.width)
        assertNear(96, result.height)
        // (48, 48) is the square's centre in the crop, and (2, 48) falls in the 8-pixel left
        // outline band. The corner lies outside both and is transparent.
        assertEquals(Color.RED, bitmap.getPixel(48, 48))
        assertEquals(Color.GREEN, bitmap.getPixel(2, 48))
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)))
    }

    @Test
    fun keepsTheLargestRegionAndDrawsAnInsetOutlineInside() {
        // With inset 4 the outline is drawn inside the shape, so the crop stays at the square's 80
        // pixels. The blue speck is the smaller region and is dropped.
        cutout(photo(withSpeck = true), width = 10, inset = 4)
        val (result, bitmap) = result()
        assertNear(80, result.width)
        assertNear(80, result.height)
        // (1, 40) is just inside the square's left edge, (9, 40) lies on the inset outline, and
        // (40, 40) is the square's middle.
        assertEquals(Color.RED, bitmap.getPixel(1, 40))
        assertEquals(Color.GREEN, bitmap.getPixel(9, 40))
        assertEquals(Color.RED, bitmap.getPixel(40, 40))
    }

    @Test
    fun zeroThresholdKeepsEveryPixel() {
        // A threshold below zero keeps every pixel, so the crop is the whole 200 x 160 photo.
        cutout(photo(), threshold = -0.2, width = 0)
        val (result, _) = result()
        assertEquals(listOf(200, 160), listOf(result.width, result.height))
    }

    @Test
    fun emptyOrUnreadableSourceFails() {
        cutout("")
        cutout("/missing/photo.png")
        cutout("file:///missing/photo.png")
        assertEquals(listOf("fail", "complete").let { it + it + it }, calls.map { it.first })
        assertEquals(listOf(9008301, 9008302, 9008302), listOf(calls[0], calls[2], calls[4]).map { (it.second as IUniError).errCode })
    }
}
