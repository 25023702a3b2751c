/*
 * Shows a full-screen camera preview with shutter, album and cancel buttons. It hands a photo, an
 * album copy, a cancel or an error code back through CustomCamera. onCreate builds the views and
 * opens the camera at once when CAMERA is granted, and otherwise after the permission answer. The
 * preview starts from whichever of openCamera and surfaceCreated runs second, because openCamera
 * checks surface and startPreview is null-safe on camera. Every outcome goes through finishWith,
 * which releases the camera, reports, then finishes.
 */
package uts.sdk.modules.uaCustomCamera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.media.ExifInterface
import android.os.Bundle
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Camera preview with shutter, album and cancel buttons. Every outcome is reported once through
 * CustomCamera, after which the camera is released and the activity finishes.
 */
class CustomCameraActivity : Activity(), SurfaceHolder.Callback {
	companion object {
		/**
		 * The intent extra read in onCreate for the directory that files are written to; callers
		 * set it on the intent that starts this activity.
		 */
		const val EXTRA_OUTPUT_DIRECTORY = "outputDirectory"
		/**
		 * The request codes keep the permission answer apart from the album pick result.
		 */
		private const val REQUEST_CAMERA = 1
		private const val REQUEST_ALBUM = 2
	}

	/**
	 * Null before the camera opens and after releaseCamera. takePhoto relies on this to ignore the
	 * shutter.
	 */
	private var camera: Camera? = null
	/**
	 * Kept so that a camera opened after the surface already exists can still attach its preview.
	 */
	private var surface: SurfaceHolder? = null
	private lateinit var directory: File

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Without an outputDirectory, files go to the app's cache dir.
		directory = intent.getStringExtra(EXTRA_OUTPUT_DIRECTORY)?.let(::File) ?: cacheDir
		val preview = SurfaceView(this)
		preview.holder.addCallback(this)
		val buttons = LinearLayout(this)
		buttons.gravity = Gravity.CENTER
		buttons.addView(button("拍照") { takePhoto() })
		buttons.addView(button("相册") {
			startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_ALBUM)
		})
		buttons.addView(button("取消") { finishWith { CustomCamera.cancel() } })
		val root = FrameLayout(this)
		root.addView(preview)
		root.addView(buttons, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
		setContentView(root)
		// With the permission already held, the camera opens straight away. Otherwise the answer
		// arrives in onRequestPermissionsResult.
		if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			openCamera()
		} else {
			requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
		}
	}

	private fun button(label: String, onClick: () -> Unit) = Button(this).apply {
		text = label
		setOnClickListener { onClick() }
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		if (requestCode != REQUEST_CAMERA) return
		// An empty result array counts as a refusal and reports ERROR_PERMISSION_DENIED.
		if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera()
		} else {
			fail(CustomCamera.ERROR_PERMISSION_DENIED)
		}
	}

	private fun openCamera() {
		// Both an exception and a null from Camera.open end in ERROR_CAMERA_UNAVAILABLE.
		camera = try {
			Camera.open()
		} catch (error: Exception) {
			null
		}
		if (camera == null) {
			fail(CustomCamera.ERROR_CAMERA_UNAVAILABLE)
		} else {
			// If the surface was created first, the preview starts now; otherwise surfaceCreated
			// starts it.
			surface?.let(::startPreview)
		}
	}

	private fun startPreview(holder: SurfaceHolder) {
		// Preview errors are swallowed, so the activity stays open and the shutter still reports
		// its own outcome.
		runCatching {
			camera?.setPreviewDisplay(holder)
			camera?.startPreview()
		}
	}

	override fun surfaceCreated(holder: SurfaceHolder) {
		surface = holder
		startPreview(holder)
	}

	override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

	override fun surfaceDestroyed(holder: SurfaceHolder) {
		surface = null
	}

	private fun takePhoto() {
		// Before the camera is open (the permission is still being asked for) the shutter does nothing.
		val current = camera ?: return
		val takenAt = System.currentTimeMillis()
		try {
			// Only the JPEG callback is given. The bytes are saved as camera_<ms>.jpg, and the
			// same ms value becomes photoTakenAt.
			current.takePicture(null, null) { data, _ ->
				try {
					if (data == null || data.isEmpty()) throw IllegalStateException("no JPEG data")
					val file = newFile("camera_$takenAt.jpg")
					file.writeBytes(data)
					finishWith { CustomCamera.success(file.path, "camera", takenAt.toDouble()) }
				} catch (error: Exception) {
					fail(CustomCamera.ERROR_CAPTURE_FAILED)
				}
			}
		} catch (error: Exception) {
			fail(CustomCamera.ERROR_CAPTURE_FAILED)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// A cancelled pick leaves the camera open.
		if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK) return
		try {
			val uri = data!!.data!!
			// The extension follows the picked item's MIME type, e.g. image/png gives png. When no
			// extension is known it falls back to jpg.
			val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri)) ?: "jpg"
			val file = newFile("album_${System.currentTimeMillis()}.$extension")
			// Any failure here, whether a null intent or Uri, an unreadable stream or a write
			// error, lands in the catch and reports ERROR_ALBUM_FAILED.
			contentResolver.openInputStream(uri)!!.use { input ->
				file.outputStream().use { output -> input.copyTo(output) }
			}
			finishWith { CustomCamera.success(file.path, "album", takenAt(file).toDouble()) }
		} catch (error: Exception) {
			fail(CustomCamera.ERROR_ALBUM_FAILED)
		}
	}

	/**
	 * The image's EXIF DateTimeOriginal in ms, or 0 when it has none.
	 */
	private fun takenAt(file: File): Long {
		val value = runCatching { ExifInterface(file.path).getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL) }.getOrNull() ?: return 0
		// Parsed in the device's default time zone, since the EXIF DateTimeOriginal text carries
		// no zone.
		return runCatching { SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(value)!!.time }.getOrDefault(0)
	}

	private fun newFile(name: String): File {
		// Creates the directory on every save, so a fresh or deleted output directory still works.
		directory.mkdirs()
		return File(directory, name)
	}

	@Deprecated("Deprecated in Java")
	override fun onBackPressed() {
		finishWith { CustomCamera.cancel() }
	}

	private fun fail(code: Int) {
		finishWith { CustomCamera.error(code, CustomCameraErrors[code] ?: "") }
	}

	/**
	 * Releasing first means the page's callbacks run with the camera already free; finish comes
	 * last.
	 */
	private fun finishWith(report: () -> Unit) {
		releaseCamera()
		report()
		finish()
	}

	private fun releaseCamera() {
		camera?.release()
		camera = null
	}

	override fun onDestroy() {
		// Also covers the activity being destroyed without any button press. A second release is
		// skipped because finishWith already set camera to null.
		releaseCamera()
		super.onDestroy()
	}
}
