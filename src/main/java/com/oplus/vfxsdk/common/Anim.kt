/*
 * One animation on a named uniform: curve, type, target value and duration.
 */
package com.oplus.vfxsdk.common

import androidx.annotation.Keep

@Keep
data class Anim(
    val uniformName: String,
    val type: String,
    val bezier: Array<Float>,
    val value: Any,
    val duration: Long
)
