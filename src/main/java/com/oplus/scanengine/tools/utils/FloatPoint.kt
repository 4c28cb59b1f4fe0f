/*
 * Mutable float point; reset() moves it back to (0, 0).
 */
package com.oplus.scanengine.tools.utils

data class FloatPoint(
    var x: Float,
    var y: Float,
) {
    fun reset() {
        x = 0f
        y = 0f
    }
}
