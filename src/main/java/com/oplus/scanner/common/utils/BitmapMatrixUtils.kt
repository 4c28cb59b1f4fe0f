/*
 * Computes a uniform fit-inside scale for a bitmap shown in an ImageView and writes it into a copy
 * of a matrix. applyFitScale relies on computeScaleToFit and leaves the receiver untouched.
 */
package com.oplus.scanner.common.utils

import android.graphics.Bitmap
import android.graphics.Matrix
import android.widget.ImageView
import kotlin.math.min

/**
 * 计算图片适配控件宽高的缩放比例
 *
 * @param imageView 目标容器
 * @param bitmap 待适配图片
 * @return 适配宽高的缩放系数 [Float]
 */
fun computeScaleToFit(imageView: ImageView?, bitmap: Bitmap?): Float? {
    if (imageView ==null || bitmap == null) {
        return null
    }
    val scaleX = imageView.width.toFloat() / bitmap.width
    val scaleY = imageView.height.toFloat() / bitmap.height
    // Taking the smaller ratio keeps the whole image visible. For example, a 1000x500 view and a
    // 2000x2000 bitmap give 0.5 and 0.25, so the result is 0.25.
    return min(scaleX, scaleY)
}

/**
 * 根据图片适配容器尺寸的缩放系数调整 当前矩阵的缩放系数
 * @param imageView 目标容器
 * @param bitmap 待适配图片
 */
fun Matrix.applyFitScale(imageView: ImageView?, bitmap: Bitmap?): Matrix {
    // 复制出当前Matrix的值
    val newMatrix = Matrix(this)
    // 存储Matrix的元素
    val matrixValues = FloatArray(9)
    // 将Matrix的元素存入到数组中
    newMatrix.getValues(matrixValues)

    val newScale = computeScaleToFit(imageView, bitmap)

    // Only the two scale entries change; translation and skew entries keep their current values.
    if (newScale != null && newScale != matrixValues[Matrix.MSCALE_X]) {
        matrixValues[Matrix.MSCALE_X] = newScale
        matrixValues[Matrix.MSCALE_Y] = newScale
        // 将修改后的Matrix值设置回Matrix中
        newMatrix.setValues(matrixValues)
    }

    return newMatrix
}
