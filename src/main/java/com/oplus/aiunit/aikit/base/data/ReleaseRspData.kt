/*
 * Pairs a boolean release result with a non-null message string.
 */
package com.oplus.aiunit.aikit.base.data

import androidx.annotation.Keep

@Keep
data class ReleaseRspData(
    val result: Boolean,
    val msg: String
)
