// Stand-in for PyTorch Lite (org.pytorch), whose Maven artefacts carry only Android native
// libraries, and for the U2NetP model, which can't be had: only the members ForegroundCutoutNative
// calls. Its module's mask is each pixel's colour distance from the mean colour of the image's
// border, scaled so that the largest is 1 (all 0 for a flat image).
package org.pytorch

import java.io.File
import java.io.FileNotFoundException
import kotlin.math.sqrt

/**
 * Unlike PyTorch's abstract Tensor, made through factories such as Tensor.fromBlob, this stub is
 * built directly and holds only floats.
 */
class Tensor(val shape: LongArray, private val data: FloatArray) {
    fun getDataAsFloatArray(): FloatArray = data
}

/**
 * This stub wraps only a tensor or a tuple, whereas PyTorch's IValue also wraps numbers, strings
 * and lists.
 */
class IValue private constructor(private val tensor: Tensor?, private val tuple: Array<IValue>?) {
    fun toTensor(): Tensor = tensor ?: throw IllegalStateException("IValue is not a Tensor")

    fun toTuple(): Array<IValue> = tuple ?: throw IllegalStateException("IValue is not a tuple")

    companion object {
        @JvmStatic
        fun from(tensor: Tensor): IValue = IValue(tensor, null)

        @JvmStatic
        fun tupleFrom(vararg values: IValue): IValue = IValue(null, arrayOf(*values))
    }
}

class Module internal constructor() {
    /** Takes one 1x3xHxW tensor and gives a tuple holding a 1x1xHxW mask. */
    fun forward(vararg inputs: IValue): IValue {
        val input = inputs[0].toTensor()
        val height = input.shape[2].toInt()
        val width = input.shape[3].toInt()
        val plane = width * height
        val data = input.getDataAsFloatArray()
        val border = (0 until plane).filter { it % width == 0 || it % width == width - 1 || it < width || it >= plane - width }
        val mean = FloatArray(3) { c -> border.map { data[c * plane + it] }.average().toFloat() }
        val mask = FloatArray(plane) { index ->
            sqrt((0 until 3).map { c -> (data[c * plane + index] - mean[c]).let { it * it } }.sum())
        }
        val largest = mask.maxOrNull() ?: 0f
        if (largest > 0f) mask.indices.forEach { mask[it] /= largest }
        return IValue.tupleFrom(IValue.from(Tensor(longArrayOf(1, 1, height.toLong(), width.toLong()), mask)))
    }
}

object LiteModuleLoader {
    @JvmStatic
    fun load(modelPath: String): Module {
        if (!File(modelPath).isFile) throw FileNotFoundException(modelPath)
        return Module()
    }
}
