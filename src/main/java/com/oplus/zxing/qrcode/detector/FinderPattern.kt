package com.oplus.zxing.qrcode.detector

import com.google.zxing.ResultPoint
import kotlin.math.abs

/**
 * A finder pattern centre of a QR code: its position, the estimated module size, and how many
 * sightings were averaged into it.
 */
class FinderPattern @JvmOverloads constructor(
    posX: Float,
    posY: Float,
    val estimatedModuleSize: Float,
    val count: Int = 1
) : ResultPoint(posX, posY) {

    /** Whether a sighting at row i, column j with this module size is this same centre. */
    fun aboutEquals(moduleSize: Float, i: Float, j: Float): Boolean {
        if (abs(i - y) <= moduleSize && abs(j - x) <= moduleSize) {
            val moduleSizeDiff = abs(moduleSize - estimatedModuleSize)
            return moduleSizeDiff <= 1.0f || moduleSizeDiff <= estimatedModuleSize
        }
        return false
    }

    /** This centre averaged with a new sighting at row i, column j, weighted by the count. */
    fun combineEstimate(i: Float, j: Float, newModuleSize: Float): FinderPattern {
        val combinedCount = count + 1
        val combinedX = (count * x + j) / combinedCount
        val combinedY = (count * y + i) / combinedCount
        val combinedModuleSize = (count * estimatedModuleSize + newModuleSize) / combinedCount
        return FinderPattern(combinedX, combinedY, combinedModuleSize, combinedCount)
    }
}
