/*
 * Converts scanner DetectData into ObjectInfo. Each rect's left/top edge becomes p1 and its
 * right/bottom edge becomes p2 as floats, codeFormat becomes objectType, and every box gets the
 * fixed scale 0.99.
 */
package app.ocr

import app.geometry.ObjectInfo
import app.geometry.PointPairWithScale
import com.coloros.ocrscanner.repository.docprocess.DetectPoint
import com.oplus.scanengine.common.data.DetectData

object DetectResultMapper {
    @JvmStatic
    fun toBarcodeResults(detectResults: List<DetectData>): List<ObjectInfo> {
        // index takes the list position counting from 0, so three results get indexes 0, 1 and 2.
        var num = 0
        // num is local, so each call restarts at 0; an empty input list gives an empty result.
        // Example: rect left 10, top 20, right 110, bottom 70 gives p1 (10.0, 20.0) and p2 (110.0,
        // 70.0).
        return detectResults.map { result ->
            ObjectInfo(
                index = num++,
                box = PointPairWithScale(
                    p1 = DetectPoint(result.rect.left.toFloat(), result.rect.top.toFloat()),
                    p2 = DetectPoint(result.rect.right.toFloat(), result.rect.bottom.toFloat()),
                    scale = 0.99f
                ),
                objectType = result.codeFormat
            )
        }
    }

    /**
     * Single-item form. Pass the list position as index so it matches what toBarcodeResults
     * would assign.
     */
    @JvmStatic
    fun toBarcodeResult(detectResult: DetectData,index:Int): ObjectInfo {
        // let only names the parameter; the mapping is the same as in the list form, except that
        // the caller supplies the index.
        return detectResult.let { result ->
            ObjectInfo(
                index = index,
                box = PointPairWithScale(
                    p1 = DetectPoint(result.rect.left.toFloat(), result.rect.top.toFloat()),
                    p2 = DetectPoint(result.rect.right.toFloat(), result.rect.bottom.toFloat()),
                    scale = 0.99f
                ),
                objectType = result.codeFormat
            )
        }
    }
}
