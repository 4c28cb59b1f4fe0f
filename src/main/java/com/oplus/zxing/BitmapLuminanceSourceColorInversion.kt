package com.oplus.zxing

import android.graphics.Bitmap

/**
 * A bitmap's luminance turned dark for light, to read light codes on a dark ground.
 */
class BitmapLuminanceSourceColorInversion(bitmap: Bitmap) : BitmapLuminanceSource(bitmap) {
    override fun luminance(value: Int): Int = 255 - value
}
