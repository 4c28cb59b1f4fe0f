/*
 * One keyframe for AnimKeyProvider; value, cacheValue, expr and interpolator can change after it
 * is built. Data-class equality compares bezier and spring by reference.
 */
package com.oplus.vfxsdk.common

import android.animation.TimeInterpolator
import androidx.annotation.Keep

@Keep
data class AnimKey(
    override val time: Float,
    override var value: Float,
    override val type: String,
    override var cacheValue: Float,
    val ipol: String,
    val bezier: FloatArray,
    val spring: FloatArray,
    var expr: String? = null,
    var interpolator: TimeInterpolator? = null
) : AnimKeyProvider {

}
