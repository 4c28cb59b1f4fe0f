package app.ocr

import app.geometry.DetectPoint
import app.geometry.ObjectInfo
import app.geometry.PointPairWithScale
import com.oplus.scanengine.common.data.DetectData

object DetectResultMapper {
    @JvmStatic
    fun toBarcodeResults(detectResults: List<DetectData>): List<ObjectInfo> {
        // type takes the list position counting from 0, so three results get types 0, 1 and 2.
        var num = 0
        // The rect's left/top become p1 and right/bottom become p2. The score is always 0.99f.
        return detectResults.map { result ->
            ObjectInfo(
                type = num++,
                location = PointPairWithScale(
                    p1 = DetectPoint(
                        x = result.rect.left,
                        y = result.rect.top
                    ),
                    p2 = DetectPoint(
                        x = result.rect.right,
                        y = result.rect.bottom
                    ),
                    score = 0.99f
                ),
                codeFormat = result.codeFormat
            )
        }
    }

    /**
     * Single-item form. Pass the list position as index so type matches what toBarcodeResults
     * would assign.
     */
    @JvmStatic
    fun toBarcodeResult(detectResult: DetectData,index:Int): ObjectInfo {
        return detectResult.let { result ->
            ObjectInfo(
                type = index,
                location = PointPairWithScale(
                    p1 = DetectPoint(
                        x = result.rect.left,
                        y = result.rect.top
                    ),
                    p2 = DetectPoint(
                        x = result.rect.right,
                        y = result.rect.bottom
                    ),
                    score = 0.99f
                ),
                codeFormat = result.codeFormat
            )
        }
    }
}
