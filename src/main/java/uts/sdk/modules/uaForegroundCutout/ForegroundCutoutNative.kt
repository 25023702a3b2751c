/*
 * Cuts the main foreground object out of an image and saves it as a PNG. The source is decoded
 * from a content or file URI or a plain path, then shrunk so its short side is at most 1080. A
 * PyTorch Lite segmentation model, loaded and called only through reflection, runs on a 320x320
 * copy, and its mask is sampled bilinearly back to full size. The mask is thresholded to fully
 * opaque or fully transparent pixels, and only the largest connected region is kept. An optional
 * outline is drawn outside the region or inside an eroded copy, then transparent borders are
 * cropped. The loaded model is kept in one shared field and reused by later calls.
 */
package uts.sdk.modules.uaForegroundCutout

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.lang.reflect.Method
import kotlin.math.min

object ForegroundCutoutNative {

	/**
	 * Radius is the outline thickness in pixels and inset is how far the outline moves inward from
	 * the edge; a radius of 0 means no outline is drawn.
	 */
	private data class OutlineMetrics(
		val radius: Int,
		val inset: Int
	)

	private const val MODEL_FILE_NAME = "u2net.ptl"
	/**
	 * The mask is NETWORK_SIZE * NETWORK_SIZE floats in row-major order, and every sampling
	 * coordinate maps into this grid.
	 */
	private const val NETWORK_SIZE = 320
	/**
	 * Used only to shrink large images; smaller images are never enlarged.
	 */
	private const val TARGET_SHORT_SIDE = 1080

	/**
	 * Volatile so the unlocked fast path in getModule sees a fully published module reference set
	 * by another thread.
	 */
	@Volatile
	private var module: Any? = null

	/**
	 * Returns code 0 with a file URI and size on success; otherwise 9008301 for a blank path,
	 * 9008302 for decode failure, 9008306 for a PNG write failure, or 9008304 for any throwable
	 * from inference through file creation.
	 */
	fun cutout(srcPath: String, outlineWidthPercent: Number, outlineInsetPixels: Number, outlineColorHex: String, threshold: Number): ForegroundCutoutNativeResult {
		console.log("[ua-foreground-cutout][android-native] U2NetP start", srcPath)
		if (srcPath.isBlank()) {
			return ForegroundCutoutNativeResult(
				9008301,
				"src 不能为空",
				"",
				0,
				0
			)
		}
		// Null from decodeBitmap, or an error while opening or decoding, covers a missing Context,
		// an unreadable path and undecodable data alike.
		val bitmap = runCatching { decodeBitmap(srcPath) }.getOrNull() ?: return ForegroundCutoutNativeResult(
			9008302,
			"图片读取失败",
			"",
			0,
			0
		)
		// Everything after this point, including mask sampling, outline size and output size, is
		// measured in the resized bitmap's pixels.
		val preparedBitmap = resizeForOutput(bitmap)
		console.log(
			"[ua-foreground-cutout][android-native] input",
			bitmap.width,
			bitmap.height,
			"processed",
			preparedBitmap.width,
			preparedBitmap.height
		)
		return try {
			val mask = runInference(getModule(), preparedBitmap)
			// A value of 1.5 becomes 1, so only confidence of at least 1 counts as foreground; a
			// negative value becomes 0, so every pixel qualifies.
			val safeThreshold = threshold.toFloat().coerceIn(0f, 1f)
			// The outline metrics are computed from the raw thresholded mask, before the
			// largest-region filter runs, so discarded regions still widen the bounding box that
			// sets the radius.
			val fittedBitmap = composeForegroundBitmap(
				preparedBitmap,
				mask,
				resolveOutlineMetrics(
					preparedBitmap,
					mask,
					outlineWidthPercent.toFloat(),
					outlineInsetPixels.toInt(),
					safeThreshold
				),
				parseColor(outlineColorHex),
				safeThreshold
			)
			// Cropping runs after the outline is drawn, so outline pixels that lie outside the
			// object stay inside the kept bounds.
			val outputBitmap = cropTransparentBounds(fittedBitmap)
			val outputFile = createOutputFile()
			FileOutputStream(outputFile).use { stream ->
				val ok = outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
				if (!ok) {
					// Because use is inline, this return leaves cutout directly, and the stream is
					// still closed.
					return ForegroundCutoutNativeResult(
						9008306,
						"结果文件写入失败",
						"",
						0,
						0
					)
				}
			}
			ForegroundCutoutNativeResult(
				0,
				"cutoutForeground:ok",
				Uri.fromFile(outputFile).toString(),
				outputBitmap.width,
				outputBitmap.height
			)
		} catch (error: Throwable) {
			// Throwable is caught, so reflection errors, a missing PyTorch class and out-of-memory
			// errors all become code 9008304.
			console.error(
				"[ua-foreground-cutout][android-native] U2NetP fail",
				error::class.java.name,
				error.message ?: "unknown"
			)
			ForegroundCutoutNativeResult(
				9008304,
				"物品抠图异常: ${error.message ?: error::class.java.name}",
				"",
				0,
				0
			)
		}
	}

	// Loads the PyTorch Lite model once via reflection, so the plugin does not link against PyTorch directly.
	private fun getModule(): Any {
		// Fast path with no lock once the model is loaded.
		val current = module
		if (current != null) {
			return current
		}
		synchronized(this) {
			// Checked again under the lock so two threads arriving together do not both copy and
			// load the model.
			val cached = module
			if (cached != null) {
				return cached
			}
			val modelPath = copyAssetToFiles(
				UTSAndroid.uniActivity?.applicationContext ?: throw IllegalStateException("无法获取 Android Context"),
				MODEL_FILE_NAME
			)
			// LiteModuleLoader.load is static, so it is invoked with a null receiver. If it
			// throws, module stays null and the next call tries again.
			val loaded = Class.forName("org.pytorch.LiteModuleLoader")
				.getMethod("load", String::class.java)
				.invoke(null, modelPath)
				?: throw IllegalStateException("U2NetP 模型加载失败")
			module = loaded
			console.log("[ua-foreground-cutout][android-native] U2NetP model loaded")
			return loaded
		}
	}

	// Runs the network on a NETWORK_SIZE x NETWORK_SIZE copy and returns the raw mask values.
	private fun runInference(module: Any, sourceBitmap: Bitmap): FloatArray {
		// Stretched to a square without keeping the aspect ratio. The mask is stretched back per
		// axis by the same mapping in composeForegroundBitmap.
		val resizedBitmap = Bitmap.createScaledBitmap(sourceBitmap, NETWORK_SIZE, NETWORK_SIZE, true)
		val tensorClazz = Class.forName("org.pytorch.torchvision.TensorImageUtils")
		val tensorFactory: Method = tensorClazz.getMethod(
			"bitmapToFloat32Tensor",
			Bitmap::class.java,
			FloatArray::class.java,
			FloatArray::class.java
		)
		// The two arrays are the per-channel normalization mean and standard deviation applied to
		// the RGB values.
		val inputTensor = tensorFactory.invoke(
			null,
			resizedBitmap,
			floatArrayOf(0.485f, 0.456f, 0.406f),
			floatArrayOf(0.229f, 0.224f, 0.225f)
		) ?: throw IllegalStateException("U2NetP 输入 Tensor 创建失败")
		val ivalueClazz = Class.forName("org.pytorch.IValue")
		// IValue.from is overloaded, so the overload is chosen by a parameter type that accepts
		// the tensor's runtime class rather than by exact signature.
		val ivalueFrom = ivalueClazz.methods.firstOrNull {
			it.name == "from" && it.parameterTypes.size == 1 && it.parameterTypes[0].isAssignableFrom(inputTensor.javaClass)
		} ?: throw IllegalStateException("U2NetP 未找到 IValue.from(Tensor)")
		val inputIValue = ivalueFrom.invoke(null, inputTensor) ?: throw IllegalStateException("U2NetP 输入参数创建失败")
		// forward takes IValue varargs, which reflection sees as a single array parameter. That is
		// why the input is wrapped in an IValue[] built with Array.newInstance.
		val forwardMethod = module.javaClass.methods.firstOrNull {
			it.name == "forward" && it.parameterTypes.size == 1 && it.parameterTypes[0].isArray
		} ?: throw IllegalStateException("U2NetP 未找到 forward 方法")
		val inputArray = java.lang.reflect.Array.newInstance(ivalueClazz, 1)
		java.lang.reflect.Array.set(inputArray, 0, inputIValue)
		val outputIValue = forwardMethod.invoke(module, inputArray) ?: throw IllegalStateException("U2NetP 推理未返回结果")
		// The model output is expected to be a tuple, and its first element is used as the mask.
		val outputTuple = invokeNoArg(outputIValue, "toTuple") as? Array<*> ?: throw IllegalStateException("U2NetP 输出不是 tuple")
		val maskIValue = outputTuple.firstOrNull() ?: throw IllegalStateException("U2NetP 输出为空")
		val outputTensor = invokeNoArg(maskIValue, "toTensor") ?: throw IllegalStateException("U2NetP 输出 Tensor 为空")
		val maskArray = invokeNoArg(outputTensor, "getDataAsFloatArray") as? FloatArray
			?: throw IllegalStateException("U2NetP mask 数据为空")
		// This size check keeps every index computed in sampleMaskBilinear inside the array.
		if (maskArray.size != NETWORK_SIZE * NETWORK_SIZE) {
			throw IllegalStateException("U2NetP mask 尺寸异常: ${maskArray.size}")
		}
		return maskArray
	}

	/**
	 * Returns null when the target has no public no-argument method with that name; callers turn
	 * that null into an exception.
	 */
	private fun invokeNoArg(target: Any, methodName: String): Any? {
		val method = target.javaClass.methods.firstOrNull {
			it.name == methodName && it.parameterTypes.isEmpty()
		} ?: return null
		return method.invoke(target)
	}

	private fun composeForegroundBitmap(
		sourceBitmap: Bitmap,
		networkMask: FloatArray,
		outlineMetrics: OutlineMetrics,
		outlineColor: Int,
		threshold: Float
	): Bitmap {
		val width = sourceBitmap.width
		val height = sourceBitmap.height
		val pixels = IntArray(width * height)
		val outputPixels = IntArray(width * height)
		val foregroundMask = BooleanArray(width * height)
		sourceBitmap.getPixels(pixels, 0, width, 0, 0, width, height)
		for (y in 0 until height) {
			// Maps row 0 to 0 and the last row to NETWORK_SIZE - 1. For example, with height 1080,
			// row 540 samples at 540 * 319 / 1079 ≈ 159.65. The height == 1 case avoids dividing
			// by zero.
			val sampleY = if (height == 1) 0f else (y.toFloat() * (NETWORK_SIZE - 1)) / (height - 1)
			for (x in 0 until width) {
				val index = y * width + x
				val sampleX = if (width == 1) 0f else (x.toFloat() * (NETWORK_SIZE - 1)) / (width - 1)
				val alpha = confidenceToAlpha(sampleMaskBilinear(networkMask, sampleX, sampleY), threshold)
				// Alpha is only ever 0 or 255, so this is true exactly for opaque pixels.
				foregroundMask[index] = alpha >= 128
				// Keeps the source RGB and replaces the alpha byte.
				outputPixels[index] = (pixels[index] and 0x00FFFFFF) or (alpha shl 24)
			}
		}
		// Must run before the outline, because the outline code reads foregroundMask and expects
		// it to hold only the kept region.
		retainLargestForegroundComponent(foregroundMask, outputPixels, width, height)
		if (outlineMetrics.radius > 0) {
			drawInsetOutline(
				outputPixels,
				foregroundMask,
				width,
				height,
				outlineMetrics.radius,
				outlineMetrics.inset,
				outlineColor
			)
		}
		return Bitmap.createBitmap(outputPixels, width, height, Bitmap.Config.ARGB_8888)
	}

	// Keeps only the largest 8-connected foreground region; all others are made transparent.
	private fun retainLargestForegroundComponent(
		foregroundMask: BooleanArray,
		outputPixels: IntArray,
		width: Int,
		height: Int
	) {
		// Each pixel is marked visited before it is queued, so no pixel is queued twice and an
		// array the size of the mask is enough for the BFS queue.
		val visited = BooleanArray(foregroundMask.size)
		var queue = IntArray(foregroundMask.size)
		var largestComponent = IntArray(foregroundMask.size)
		var largestSize = 0
		for (start in foregroundMask.indices) {
			if (!foregroundMask[start] || visited[start]) {
				continue
			}
			var queueStart = 0
			var queueEnd = 0
			queue[queueEnd++] = start
			visited[start] = true
			while (queueStart < queueEnd) {
				val current = queue[queueStart++]
				val x = current % width
				val y = current / width
				for (dy in -1..1) {
					for (dx in -1..1) {
						if (dx == 0 && dy == 0) {
							continue
						}
						val nextX = x + dx
						val nextY = y + dy
						if (nextX !in 0 until width || nextY !in 0 until height) {
							continue
						}
						val nextIndex = nextY * width + nextX
						if (!foregroundMask[nextIndex] || visited[nextIndex]) {
							continue
						}
						visited[nextIndex] = true
						queue[queueEnd++] = nextIndex
					}
				}
			}
			// After the BFS, queueEnd is the size of the region. The strict comparison means that
			// on a tie the region found first in row-major order is kept. Swapping the arrays
			// keeps the winner's indices without copying, and the old buffer becomes the next
			// queue.
			if (queueEnd > largestSize) {
				for (index in 0 until largestSize) {
					val clearIndex = largestComponent[index]
					foregroundMask[clearIndex] = false
					outputPixels[clearIndex] = outputPixels[clearIndex] and 0x00FFFFFF
				}
				largestSize = queueEnd
				val swap = largestComponent
				largestComponent = queue
				queue = swap
			} else {
				// A smaller or equal region is cleared: removed from the mask and made
				// transparent, with RGB kept.
				for (index in 0 until queueEnd) {
					val clearIndex = queue[index]
					foregroundMask[clearIndex] = false
					outputPixels[clearIndex] = outputPixels[clearIndex] and 0x00FFFFFF
				}
			}
		}
	}

	private fun resolveOutlineMetrics(
		sourceBitmap: Bitmap,
		networkMask: FloatArray,
		widthPercent: Float,
		insetPixels: Int,
		threshold: Float
	): OutlineMetrics {
		// Zero or negative percentages turn the outline off before any scanning.
		if (widthPercent <= 0f) {
			return OutlineMetrics(0, 0)
		}
		val width = sourceBitmap.width
		val height = sourceBitmap.height
		var minX = width
		var maxX = -1
		var minY = height
		var maxY = -1
		for (y in 0 until height) {
			val sampleY = if (height == 1) 0f else (y.toFloat() * (NETWORK_SIZE - 1)) / (height - 1)
			for (x in 0 until width) {
				val sampleX = if (width == 1) 0f else (x.toFloat() * (NETWORK_SIZE - 1)) / (width - 1)
				// Uses the same sampling and threshold as composeForegroundBitmap, so it sees the
				// same opaque pixels before region filtering.
				if (confidenceToAlpha(sampleMaskBilinear(networkMask, sampleX, sampleY), threshold) == 0) {
					continue
				}
				if (x < minX) {
					minX = x
				}
				if (x > maxX) {
					maxX = x
				}
				if (y < minY) {
					minY = y
				}
				if (y > maxY) {
					maxY = y
				}
			}
		}
		// No pixel passed the threshold, so no outline is drawn.
		if (maxX < minX || maxY < minY) {
			return OutlineMetrics(0, 0)
		}
		val shortSide = min(maxX - minX + 1, maxY - minY + 1)
		// For example, a 400x600 bounding box with widthPercent 2 gives round(400 * 0.02) = 8. A
		// very small percentage still gives at least 1.
		val radius = kotlin.math.round((shortSide * (widthPercent.coerceAtLeast(0f) / 100f)).toDouble()).toInt().coerceAtLeast(1)
		val inset = insetPixels.coerceAtLeast(0)
		return OutlineMetrics(radius, inset)
	}

	private fun sampleMaskBilinear(mask: FloatArray, x: Float, y: Float): Float {
		// For x = 159.65, left is 159, right is 160 and deltaX is 0.65. At the last column, right
		// is clamped to left, so the edge value is repeated.
		val left = x.toInt().coerceIn(0, NETWORK_SIZE - 1)
		val top = y.toInt().coerceIn(0, NETWORK_SIZE - 1)
		val right = (left + 1).coerceAtMost(NETWORK_SIZE - 1)
		val bottom = (top + 1).coerceAtMost(NETWORK_SIZE - 1)
		val deltaX = x - left
		val deltaY = y - top
		val top00 = mask[top * NETWORK_SIZE + left]
		val top01 = mask[top * NETWORK_SIZE + right]
		val bottom00 = mask[bottom * NETWORK_SIZE + left]
		val bottom01 = mask[bottom * NETWORK_SIZE + right]
		val topValue = top00 * (1f - deltaX) + top01 * deltaX
		val bottomValue = bottom00 * (1f - deltaX) + bottom01 * deltaX
		return topValue * (1f - deltaY) + bottomValue * deltaY
	}

	private fun cropTransparentBounds(bitmap: Bitmap): Bitmap {
		val width = bitmap.width
		val height = bitmap.height
		val pixels = IntArray(width * height)
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
		var minX = width
		var maxX = -1
		var minY = height
		var maxY = -1
		for (y in 0 until height) {
			for (x in 0 until width) {
				// The top byte of an ARGB int is alpha; pixels with zero alpha are ignored when
				// finding bounds.
				if (((pixels[y * width + x] ushr 24) and 0xFF) == 0) {
					continue
				}
				if (x < minX) {
					minX = x
				}
				if (x > maxX) {
					maxX = x
				}
				if (y < minY) {
					minY = y
				}
				if (y > maxY) {
					maxY = y
				}
			}
		}
		// A fully transparent image is returned uncropped, since createBitmap cannot take a
		// zero-sized rectangle.
		if (maxX < minX || maxY < minY) {
			return bitmap
		}
		return Bitmap.createBitmap(bitmap, minX, minY, maxX - minX + 1, maxY - minY + 1)
	}

	private fun drawInsetOutline(
		outputPixels: IntArray,
		foregroundMask: BooleanArray,
		width: Int,
		height: Int,
		radius: Int,
		inset: Int,
		outlineColor: Int
	) {
		// A positive inset selects the inner outline; otherwise the outline is drawn around the
		// outside of the region.
		if (inset > 0) {
			drawInteriorOutline(outputPixels, foregroundMask, width, height, radius, inset, outlineColor)
			return
		}
		val circleOffsets = buildCircleOffsets(radius)
		for (y in 0 until height) {
			for (x in 0 until width) {
				// A disc of the outline radius is stamped at every edge pixel, but only on pixels
				// outside the foreground. The object stays visible and a band up to radius pixels
				// wide surrounds it.
				if (!isContourPixel(foregroundMask, width, height, x, y, 1)) {
					continue
				}
				for (offset in circleOffsets) {
					val outlineX = x + offset.first
					val outlineY = y + offset.second
					if (outlineX !in 0 until width || outlineY !in 0 until height) {
						continue
					}
					val outlineIndex = outlineY * width + outlineX
					if (foregroundMask[outlineIndex]) {
						continue
					}
					outputPixels[outlineIndex] = outlineColor
				}
			}
		}
	}

	private fun drawInteriorOutline(
		outputPixels: IntArray,
		foregroundMask: BooleanArray,
		width: Int,
		height: Int,
		radius: Int,
		inset: Int,
		outlineColor: Int
	) {
		// The mask is first shrunk by inset pixels. The outline is then stamped around the edge of
		// the shrunken region and only onto its own pixels, so it sits inset pixels in from the
		// object's edge. foregroundMask itself is not changed.
		val interiorMask = erodeForegroundMask(foregroundMask, width, height, inset)
		val circleOffsets = buildCircleOffsets(radius)
		for (y in 0 until height) {
			for (x in 0 until width) {
				if (!isContourPixel(interiorMask, width, height, x, y, 1)) {
					continue
				}
				for (offset in circleOffsets) {
					val outlineX = x + offset.first
					val outlineY = y + offset.second
					if (outlineX !in 0 until width || outlineY !in 0 until height) {
						continue
					}
					val outlineIndex = outlineY * width + outlineX
					if (!interiorMask[outlineIndex]) {
						continue
					}
					outputPixels[outlineIndex] = outlineColor
				}
			}
		}
	}

	private fun erodeForegroundMask(
		foregroundMask: BooleanArray,
		width: Int,
		height: Int,
		radius: Int
	): BooleanArray {
		val erodedMask = BooleanArray(foregroundMask.size)
		val circleOffsets = buildCircleOffsets(radius)
		for (y in 0 until height) {
			for (x in 0 until width) {
				val index = y * width + x
				if (!foregroundMask[index]) {
					continue
				}
				// A pixel survives only if every offset in the disc lands inside the image and on
				// foreground, so anything within radius of the object's edge or the image border
				// is dropped.
				var inside = true
				for (offset in circleOffsets) {
					val neighborX = x + offset.first
					val neighborY = y + offset.second
					if (neighborX !in 0 until width || neighborY !in 0 until height) {
						inside = false
						break
					}
					if (!foregroundMask[neighborY * width + neighborX]) {
						inside = false
						break
					}
				}
				erodedMask[index] = inside
			}
		}
		return erodedMask
	}

	/**
	 * A pixel is on the contour if it is foreground and any of its four neighbours at distance
	 * inset is outside the image or is background. Every call in this object passes 1.
	 */
	private fun isContourPixel(
		foregroundMask: BooleanArray,
		width: Int,
		height: Int,
		x: Int,
		y: Int,
		inset: Int
	): Boolean {
		if (!foregroundMask[y * width + x]) {
			return false
		}
		val neighbors = listOf(
			Pair(x - inset, y),
			Pair(x + inset, y),
			Pair(x, y - inset),
			Pair(x, y + inset)
		)
		for ((neighborX, neighborY) in neighbors) {
			if (neighborX !in 0 until width || neighborY !in 0 until height) {
				return true
			}
			if (!foregroundMask[neighborY * width + neighborX]) {
				return true
			}
		}
		return false
	}

	/**
	 * Radius 1 gives 5 offsets (the centre and its four neighbours); radius 2 gives 13.
	 */
	private fun buildCircleOffsets(radius: Int): List<Pair<Int, Int>> {
		val offsets = ArrayList<Pair<Int, Int>>()
		val radiusSq = radius * radius
		for (y in -radius..radius) {
			for (x in -radius..radius) {
				if (x * x + y * y <= radiusSq) {
					offsets.add(Pair(x, y))
				}
			}
		}
		return offsets
	}

	/**
	 * A hard cut with no soft edges; with a threshold of 0, every confidence counts as foreground.
	 */
	private fun confidenceToAlpha(confidence: Float, threshold: Float): Int {
		return if (confidence >= threshold) 255 else 0
	}

	private fun decodeBitmap(srcPath: String): Bitmap? {
		val inputStream = openInputStream(srcPath) ?: return null
		inputStream.use {
			// decodeStream returns null for data it cannot decode, and use closes the stream
			// either way.
			return BitmapFactory.decodeStream(it)
		}
	}

	private fun resizeForOutput(bitmap: Bitmap): Bitmap {
		val shortSide = min(bitmap.width, bitmap.height)
		if (shortSide <= TARGET_SHORT_SIDE) {
			return bitmap
		}
		// For example, a 4000x3000 image has scale 1080 / 3000 = 0.36 and becomes 1440x1080.
		val scale = TARGET_SHORT_SIDE.toFloat() / shortSide.toFloat()
		val targetWidth = (bitmap.width * scale).toInt().coerceAtLeast(1)
		val targetHeight = (bitmap.height * scale).toInt().coerceAtLeast(1)
		return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
	}

	private fun openInputStream(srcPath: String): InputStream? {
		val context = UTSAndroid.uniActivity?.applicationContext ?: return null
		return if (srcPath.startsWith("content://") || srcPath.startsWith("file://")) {
			context.contentResolver.openInputStream(Uri.parse(srcPath))
		} else {
			// A plain path that does not exist yields null, which cutout reports as a read
			// failure.
			File(srcPath).takeIf { it.exists() }?.let(::FileInputStream)
		}
	}

	// Copies the bundled asset into the app files directory once, since the loader needs a file path.
	private fun copyAssetToFiles(context: Context, assetName: String): String {
		val targetFile = File(context.filesDir, assetName)
		// An existing non-empty copy is reused as it is, so the asset is copied only the first
		// time.
		if (targetFile.exists() && targetFile.length() > 0L) {
			return targetFile.absolutePath
		}
		context.assets.open(assetName).use { input ->
			FileOutputStream(targetFile).use { output ->
				input.copyTo(output)
			}
		}
		return targetFile.absolutePath
	}

	private fun createOutputFile(): File {
		val context = UTSAndroid.uniActivity ?: throw IllegalStateException("无法获取 Android Activity")
		val outputDir = File(context.cacheDir, "ua_foreground_cutout")
		if (!outputDir.exists() && !outputDir.mkdirs()) {
			throw IllegalStateException("无法创建输出目录")
		}
		// Files are named by the current time in milliseconds in a cache subdirectory, so two
		// calls in the same millisecond share a name.
		return File(outputDir, "cutout_${System.currentTimeMillis()}.png")
	}

	private fun parseColor(colorHex: String): Int {
		return try {
			Color.parseColor(colorHex)
		} catch (error: Throwable) {
			Color.WHITE
		}
	}
}
