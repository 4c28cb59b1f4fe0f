package com.oplus.scanner.common.base.datas

import androidx.annotation.Keep

/**
 * Only baike may be null; name and ratio are declared non-null.
 */
@Keep
data class FaceBaike(
    val name: String,
    val ratio: Float,
    val baike: String?
)
