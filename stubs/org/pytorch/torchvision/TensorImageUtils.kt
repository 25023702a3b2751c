// Stand-in for PyTorch Lite's torchvision helper (see stubs/org/pytorch/PyTorchLite.kt).
package org.pytorch.torchvision

import android.graphics.Bitmap
import org.pytorch.Tensor

object TensorImageUtils {
    /** The bitmap's RGB as a 1x3xHxW tensor, each channel normalised by its mean and std. */
    @JvmStatic
    fun bitmapToFloat32Tensor(bitmap: Bitmap, mean: FloatArray, std: FloatArray): Tensor {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val plane = width * height
        val data = FloatArray(3 * plane)
        for (index in pixels.indices) {
            for (channel in 0 until 3) {
                val value = ((pixels[index] shr (16 - 8 * channel)) and 0xFF) / 255f
                data[channel * plane + index] = (value - mean[channel]) / std[channel]
            }
        }
        return Tensor(longArrayOf(1, 3, height.toLong(), width.toLong()), data)
    }
}
