package com.oplus.scanner.unit.translate.engine.utils

import androidx.annotation.Keep

/**
 * 位图宽高属性
 */
@Keep
data class BitmapProperty(
    val width: Int,
    val height: Int
)
