/*
 * Holds a bitmap together with its detection result text and a text-orientation flag.
 */
package app.frame

import android.graphics.Bitmap

data class BitmapData(val bitmap: Bitmap, val detResult: String, val hasTextOrientation: Boolean)
