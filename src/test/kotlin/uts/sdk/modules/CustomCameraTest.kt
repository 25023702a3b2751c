/*
 * Drives CustomCameraActivity the way a page does. openCustomCameraByJs is called from a live
 * host, the activity it started is built, and its buttons are clicked by label. Each callback
 * appends a (kind, argument) pair to calls. Two Robolectric shadows replace the camera, one
 * yielding three JPEG bytes and one that cannot open. The tests then check the result type, the
 * error codes 9008401 to 9008405, where files land and whether the activity finishes.
 */
package uts.sdk.modules

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.Camera
import android.media.ExifInterface
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import io.dcloud.host.HostActivity
import io.dcloud.uniapp.IUniError
import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import uts.sdk.modules.uaCustomCamera.CustomCameraActivity
import uts.sdk.modules.uaCustomCamera.CustomCameraOptionsJSONObject
import uts.sdk.modules.uaCustomCamera.CustomCameraResult
import uts.sdk.modules.uaCustomCamera.openCustomCameraByJs
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/** A camera whose shutter gives three JPEG bytes. */
@Implements(Camera::class)
class JpegCamera : ShadowCamera() {
    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        // Three bytes reach the JPEG callback, so the saved file's length is 3.
        jpeg?.onPictureTaken(byteArrayOf(1, 2, 3), null)
    }
}

/** A camera that can't be opened. */
@Implements(Camera::class)
class NoCamera {
    /**
     * Replaces the static Camera.open, so openCamera sees null and reports 9008402.
     */
    companion object {
        @JvmStatic
        @Implementation
        fun open(): Camera? = null
    }
}

@RunWith(RobolectricTestRunner::class)
class CustomCameraTest {
    private val calls = mutableListOf<Pair<String, Any?>>()
    /**
     * The output directory sits under the app's files dir, and the tests check that saved images
     * land directly in it.
     */
    private val directory = File(RuntimeEnvironment.getApplication().filesDir, "shots")

    /** Opens the camera from a page, as the host would, and starts the activity it asked for. */
    private fun open(grant: Boolean = true): CustomCameraActivity {
        // Without the grant, onCreate requests CAMERA instead of opening the camera.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        openCustomCameraByJs(CustomCameraOptionsJSONObject().apply {
            outputDirectory = directory.path
            success = UTSCallback { calls.add("success" to it[0]) }
            fail = UTSCallback { calls.add("fail" to it[0]) }
            complete = UTSCallback { calls.add("complete" to it[0]) }
        })
        // openCustomCameraByJs only starts the activity. The test builds the activity from that
        // intent, which carries the output directory.
        val intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(CustomCameraActivity::class.java, intent).setup().get()
    }

    private fun click(activity: Activity, label: String) {
        // Searches depth-first for a Button labelled exactly as given. The !! makes a missing
        // button fail the test at once.
        fun find(view: View): Button? = when (view) {
            is Button -> view.takeIf { it.text == label }
            is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        find(activity.window.decorView)!!.performClick()
    }

    /**
     * A failure reports fail and then complete, and fail's argument carries the code.
     */
    private fun assertFailed(code: Int) {
        assertEquals(listOf("fail", "complete"), calls.map { it.first })
        assertEquals(code, (calls[0].second as IUniError).errCode)
    }

    @Test
    fun albumPickCopiesTheImageWithItsExifDate() {
        val image = File.createTempFile("pick", ".jpg")
        // An 8x8 JPEG is written first and then given an EXIF DateTimeOriginal, which the activity
        // turns into photoTakenAt.
        image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(image.path).apply { setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2024:05:01 12:30:00"); saveAttributes() }
        val activity = open()
        click(activity, "相册")
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Answers the pick as a gallery would, with a file Uri that the activity reads through the
        // content resolver.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        assertEquals(listOf("success", "complete"), calls.map { it.first })
        val result = calls[0].second as CustomCameraResult
        assertEquals("album", result.source)
        // The same pattern and default time zone as the activity, so both sides parse to the same
        // ms.
        assertEquals(SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse("2024:05:01 12:30:00")!!.time.toDouble(), result.photoTakenAt)
        assertEquals(directory, File(result.imagePath).parentFile)
        // The copy is byte for byte, so the EXIF data is kept too.
        assertTrue(File(result.imagePath).readBytes().contentEquals(image.readBytes()))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelledPickLeavesTheCameraOpen() {
        val activity = open()
        click(activity, "相册")
        // A cancelled pick reports nothing and keeps the activity open.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(emptyList<Any>(), calls)
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun unreadablePickFailsWith9008404() {
        val activity = open()
        click(activity, "相册")
        // The file does not exist, so opening the stream throws and the catch reports 9008404.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File("/missing.jpg"))))
        assertFailed(9008404)
    }

    @Test
    @Config(shadows = [JpegCamera::class])
    fun shutterSavesTheJpeg() {
        click(open(), "拍照")
        val result = calls[0].second as CustomCameraResult
        assertEquals(listOf("camera", 3L), listOf(result.source, File(result.imagePath).length()))
        assertEquals(directory, File(result.imagePath).parentFile)
    }

    @Test
    fun shutterWithoutBytesFailsWith9008403() {
        // Under the stock shadow camera the shutter produces no photo, which ends in 9008403.
        click(open(), "拍照")
        assertFailed(9008403)
    }

    @Test
    @Config(shadows = [NoCamera::class])
    fun unavailableCameraFailsWith9008402() {
        // The camera fails to open inside onCreate, so opening the activity alone is enough to
        // fail.
        open()
        assertFailed(9008402)
    }

    @Test
    fun refusedPermissionFailsWith9008401() {
        val activity = open(grant = false)
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // Request code 1 is the activity's permission request, and a DENIED answer reports
        // 9008401.
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFailed(9008401)
    }

    @Test
    fun cancelAndBackReachCompleteOnly() {
        // Two separate activities are used: the cancel button and back both report through
        // complete only, with errMsg openCustomCamera:cancel.
        click(open(), "取消")
        @Suppress("DEPRECATION")
        open().onBackPressed()
        assertEquals(listOf("complete", "complete"), calls.map { it.first })
        calls.forEach { assertEquals("openCustomCamera:cancel", (it.second as CustomCameraResult).errMsg) }
    }

    @Test
    fun withoutActivityFailsWith9008405() {
        // No live host activity remains, so the camera cannot be started and the call fails with
        // 9008405.
        Robolectric.buildActivity(HostActivity::class.java).setup().destroy()
        openCustomCameraByJs(CustomCameraOptionsJSONObject().apply {
            fail = UTSCallback { calls.add("fail" to it[0]) }
            complete = UTSCallback { calls.add("complete" to it[0]) }
        })
        assertFailed(9008405)
    }
}
