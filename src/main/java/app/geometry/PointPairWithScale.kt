/*
 * Immutable pair of detection points with a float scale; toString prints the three values
 * separated by commas.
 */
package app.geometry

import com.coloros.ocrscanner.repository.docprocess.DetectPoint

/**
 * 两个点和对应的缩放比例
 */
data class PointPairWithScale(val p1: DetectPoint, val p2: DetectPoint, val scale: Float) {
    override fun toString(): String {
        return "$p1, $p2, $scale"
    }
}
