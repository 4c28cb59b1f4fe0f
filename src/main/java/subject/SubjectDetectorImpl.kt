package subject

import qrdetect.QrDetector

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size
import app.scanner.result.Nv21Data
import com.oplus.scanengine.common.data.ByteArrayEntity
import com.oplus.scanengine.common.data.DetectData
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.decoder.DecodeManager
import com.oplus.scanner.common.base.datas.SubjectInfo
import com.oplus.scanner.common.base.types.ClassifyType
import com.oplus.scanner.common.base.types.SubjectType
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.sdk.detect.SubjectDetector
import com.oplus.scanner.sdk.detect.SubjectDetectType
import com.oplus.scanner.sdk.detect.feature.DetectNv21Data
import com.oplus.scanner.sdk.detect.feature.DetectType
import app.geometry.ObjectInfo

/**
 * The QR detector: finds codes by decoding the frame or picture through the engine's own zxing
 * path (DecodeManager), QR first, then one-dimensional codes. A found code is a subject that
 * covers the whole upright picture, so the page's crop keeps the code's quiet zone. Objects are
 * found by the program's object detector (SubjectDetector with its ObjectDetectFeature).
 */
class SubjectDetectorImpl : QrDetector {

    private var objectDetector: SubjectDetector? = null

    override fun init(context: Context) {
        LogUtils2.logDebug(TAG, "init")
        objectDetector = SubjectDetector(context)
    }

    override fun detect(types: List<ClassifyType>, frame: Nv21Data): List<SubjectInfo>? {
        if (!types.contains(ClassifyType.QR)) {
            if (!types.contains(ClassifyType.Object)) return emptyList()
            val found = objectDetector?.detectNv21(DetectNv21Data(frame.nv21, frame.width, frame.height, frame.detectResult), DetectType.Object)
            return found?.map { toSubject(it, frame.height, frame.width) } ?: emptyList()
        }
        // The engine's byte entity is upright: width is the frame's row count (its height) and
        // each row is height (the frame's width) long, so a landscape frame reads as it is.
        val entity = ByteArrayEntity(frame.nv21, frame.height, frame.width)
        // The page shows the frame rotated by 90 degrees, so the upright picture is height x width.
        return find(frame.height, frame.width) { format ->
            DecodeManager.decodeByteArray(DetectData(entity, null, Rect(0, 0, frame.height, frame.width), format), entity)
        }
    }

    override fun detectBitmap(types: List<ClassifyType>, bitmap: Bitmap): List<SubjectInfo>? {
        if (!types.contains(ClassifyType.QR)) {
            if (!types.contains(ClassifyType.Object)) return emptyList()
            val found = objectDetector?.detectBitmap(bitmap, DetectType.Object)?.first
            return found?.map { toSubject(it, bitmap.width, bitmap.height) } ?: emptyList()
        }
        return find(bitmap.width, bitmap.height) { format ->
            DecodeManager.decode(DetectData(null, bitmap, Rect(0, 0, bitmap.width, bitmap.height), format))
        }
    }

    private fun find(width: Int, height: Int, decode: (Int) -> QBarScanResult?): List<SubjectInfo> {
        for ((format, type) in FORMATS) {
            val result = try {
                decode(format)
            } catch (e: Exception) {
                LogUtils2.logError(TAG, "decode failed: ${e.message}")
                null
            }
            if (result != null && result.mShowResult.isNotEmpty()) {
                LogUtils2.logDebug(TAG, "found ${result.mScanType}")
                val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
                return listOf(SubjectInfo(0, width, height, type, 0, rect, 1.0, Size(width, height)))
            }
        }
        return emptyList()
    }

    /**
     * A detected object as a subject; its class (superCls) is the subject's object type, whose kind
     * the subject types name as the detect types do.
     */
    private fun toSubject(info: ObjectInfo, width: Int, height: Int): SubjectInfo {
        val rect = RectF(info.box.p1.coordX, info.box.p1.coordY, info.box.p2.coordX, info.box.p2.coordY)
        val type = SubjectType.valueOf(SubjectDetectType.ofObjectType(info.objectType).name)
        return SubjectInfo(info.index, width, height, type, info.objectType, rect, info.box.scale.toDouble(), Size(width, height))
    }

    override fun release() {
        LogUtils2.logDebug(TAG, "release")
        objectDetector?.release()
        objectDetector = null
    }

    companion object {
        private const val TAG = "SubjectDetectorImpl"

        /** DecodeManager's decoder indexes: 1 two-dimensional codes, 0 one-dimensional codes. */
        private val FORMATS = listOf(1 to SubjectType.QrCode, 0 to SubjectType.BarCode)
    }
}
