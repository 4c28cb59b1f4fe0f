package com.oplus.supertext.core.utils

import android.graphics.Bitmap
import android.graphics.Matrix
import android.widget.ImageView

/**
 * 获取 Matrix 中第 [index] 个索引位置的值，[index] 为 0 到 8。
 * Matrix 是一个 3x3 的矩阵，索引越界时返回默认值 0。
 */
fun Matrix.getMatrixValue(index: Int): Float =
    if (index in 0..8) {
        val values = FloatArray(9).also(::getValues)
        values[index]
    } else {
        0f
    }

/**
 * 缩放 Matrix，使其适应 [ImageView] 和 [Bitmap] 的大小。
 */
fun Matrix.scaleMatrixToFit(view: ImageView?, bitmap: Bitmap?): Matrix {
    // Works on a copy, so the receiver is never modified, and translation and skew values are
    // kept.
    val scaledMatrix = Matrix(this)

    val values = FloatArray(9)
    scaledMatrix.getValues(values)

    val fitScale = computeFitScale(view, bitmap)
    // Both axes get the same scale. Values are written back only when the X scale differs from it.
    if (fitScale != null && fitScale != values[Matrix.MSCALE_X]) {
        values[Matrix.MSCALE_X] = fitScale
        values[Matrix.MSCALE_Y] = fitScale

        scaledMatrix.setValues(values)
    }

    return scaledMatrix
}

/**
 * 计算使 [ImageView] 和 [Bitmap] 适应彼此大小所需的缩放因子。
 */
fun computeFitScale(view: ImageView?, bitmap: Bitmap?): Float? =
    if (view != null && bitmap != null) {
        // Takes the smaller ratio so the whole bitmap fits: a 1080x1920 view and a 2160x1920
        // bitmap give min(0.5, 1.0) = 0.5. A zero bitmap dimension divides by zero in float,
        // giving Infinity or NaN rather than throwing.
        minOf(
            view.width / bitmap.width.toFloat(),
            view.height / bitmap.height.toFloat()
        )
    } else {
        null
    }

/** The functions above under the holder name their callers use. */
object MatrixUtils {
    @JvmStatic
    fun getMatrixValue(matrix: Matrix, index: Int): Float = matrix.getMatrixValue(index)

    @JvmStatic
    fun scaleMatrixToFit(matrix: Matrix, view: ImageView?, bitmap: Bitmap?): Matrix = matrix.scaleMatrixToFit(view, bitmap)

    @JvmStatic
    fun computeFitScale(view: ImageView?, bitmap: Bitmap?): Float? = com.oplus.supertext.core.utils.computeFitScale(view, bitmap)
}
