/*
 * Scores a box given by two opposite corners against a w x h image, weighting box area and
 * closeness to the image centre 0.5 each.
 */
package com.oplus.scanner.common.utils

import android.graphics.PointF
import kotlin.math.abs
import kotlin.math.sqrt

object RectUtils {
    /**
     * p1、p2为矩形的两个对角点，w、h为图像宽高，用于计算得分
     * Score(B)=0.5*Area(B) + 0.5*(1-PDB/Dmax)
     */
    @JvmStatic
    fun computeScore(p1: PointF, p2: PointF, w: Int, h: Int): Double {
        val dw = abs(p1.x - p2.x)
        val dh = abs(p1.y - p2.y)
        // The 1e-6 terms keep a zero-sized image from dividing by zero.
        val area = dw * dh / (w * h + 1e-6)
        val cx = (p1.x + p2.x) / 2f
        val cy = (p1.y + p2.y) / 2f
        val cw = w / 2 - cx
        val ch = h / 2 - cy
        // Example: in a 100x100 image, the box (25,25)-(75,75) has area 0.25 and a distance of 0,
        // so the score is 0.125 + 0.5 = 0.625.
        val dist = sqrt(cw * cw + ch * ch)
        val dmax = sqrt((w * w + h * h).toFloat())
        return 0.5 * area + 0.5 * (1 - dist / (dmax + 1e-6))
    }

    // The name another caller uses for computeScore.
    @JvmStatic
    fun calculateCropRatio(p1: PointF, p2: PointF, w: Int, h: Int): Double = computeScore(p1, p2, w, h)
}
