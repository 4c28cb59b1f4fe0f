package com.oplus.scanengine.common.data

import android.graphics.Bitmap
import android.graphics.Rect

/**
 * One code region to decode: the image (a bitmap or a frame), the region, the decoder index
 * (0 one-dimensional, 1 QR, 2-5 private codes) and the detector's scores. Regions that no
 * detector scored (a whole picture) count as certain.
 */
class DetectData @JvmOverloads constructor(
    var byteEntity: ByteArrayEntity?,
    var originBitmap: Bitmap?,
    var rect: Rect,
    var codeFormat: Int,
    var score: Float = 1f,
    var blurScore: Float = 0f
) {
    var wxRouteType = 1

    override fun toString(): String {
        return "DetectData(rect=$rect, codeFormat=$codeFormat, score=$score, blurScore=$blurScore, wxRouteType=$wxRouteType)"
    }
}
