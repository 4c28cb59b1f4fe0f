// Stand-in for the native tracking engine's JNI entry (a device library that isn't on this
// machine): nothing native is loaded; the blur check is worked out in Java on the frame's luma.
package com.oplus.imageengine.tracking

object TrackingJNI {

    /** The native engine's library isn't here; the stand-in classes do its work. */
    @JvmStatic
    fun loadLibrary(name: String) = Unit

    /**
     * Sharpness of an NV21 frame: the variance of the Laplacian over its luma plane (a blank or
     * blurred frame scores near 0, printed text far above 7).
     */
    @JvmStatic
    fun blurDetectorByte(data: ByteArray, height: Int, width: Int, rotation: Int): Double {
        if (width < 3 || height < 3 || data.size < width * height) {
            return 0.0
        }
        var sum = 0.0
        var sumSq = 0.0
        var n = 0
        for (y in 1 until height - 1) {
            for (x in 1 until width - 1) {
                val i = y * width + x
                val lap = (data[i - 1].toInt() and 0xff) + (data[i + 1].toInt() and 0xff) +
                    (data[i - width].toInt() and 0xff) + (data[i + width].toInt() and 0xff) -
                    4 * (data[i].toInt() and 0xff)
                sum += lap
                sumSq += lap.toDouble() * lap
                n++
            }
        }
        val mean = sum / n
        return sumSq / n - mean * mean
    }
}
