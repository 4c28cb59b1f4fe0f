/*
 * Holds one NV21 camera frame with its size and optional detection JSON, and caps result lists;
 * equality and hash compare the frame bytes by content rather than by array identity.
 */
package com.oplus.scanner.sdk.detect.feature

import app.geometry.ObjectInfo

data class DetectNv21Data(
    val nv21: ByteArray,
    val width: Int,
    val height: Int,
    val detectResult: String?
) {
    companion object {
        private const val MAX_CODE_LIMIT = 2
    }

    fun limitResults(list: List<ObjectInfo>?): List<ObjectInfo> {
        // Null gives a new empty list; otherwise only the first two items are kept, so five
        // objects become the first two.
        return list?.take(MAX_CODE_LIMIT) ?: ArrayList()
    }

    // Equality and hash cover the frame bytes and size only, not detectResult
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as DetectNv21Data
        if (!nv21.contentEquals(other.nv21)) return false
        if (width != other.width) return false
        return height == other.height
    }

    override fun hashCode(): Int {
        return (nv21.contentHashCode() * 31 + width) * 31 + height
    }

    override fun toString(): String {
        return "Nv21Data(nv21=${nv21.contentToString()}, width=$width, height=$height, detectResult=$detectResult)"
    }
}
