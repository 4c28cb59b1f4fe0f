package com.oplus.scanengine.common.data

/**
 * A camera frame (NV21 bytes) with its size.
 */
class ByteArrayEntity(var byteArray: ByteArray, var width: Int, var height: Int) {
    override fun toString(): String {
        return "ByteArrayEntity(size=${byteArray.size}, width=$width, height=$height)"
    }
}
