/*
 * One paragraph block: integer and normalized bounding boxes, angle, type and text content.
 */
package com.oplus.aiunit.superextraction.data

import androidx.annotation.Keep

@Keep
data class SingleParaBlockData(
    val bboxNormalized: List<Float>? = null,
    val bbox: List<Int>? = null,
    val index: Int = 0,
    val angle: Int = 0,
    val type: String = "",
    val content: String = "",
)
