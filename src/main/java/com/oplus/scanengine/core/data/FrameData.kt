/*
 * Carries one image frame, as bytes or bitmaps, with its size, source flag, format and scores.
 */
package com.oplus.scanengine.core.data

import android.graphics.Bitmap
import android.graphics.Rect

data class FrameData @JvmOverloads constructor(
    var byteArray: ByteArray? = null,
    var bitmap: Bitmap? = null,
    var rectifiedQuadBitmap: Bitmap? = null,
    var width: Int,
    var height: Int,
    var isFromCamera: Boolean = false,    //默认为非摄像头
    var codeFormat: Int = 0,
    var score: Float = 0f,
    var blurScore: Float = 0f,
    var rect: Rect = Rect(0, 0, width, height),
)
