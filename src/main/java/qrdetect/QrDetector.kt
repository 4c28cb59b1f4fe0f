package qrdetect

import android.content.Context
import android.graphics.Bitmap
import app.scanner.result.Nv21Data
import com.oplus.scanner.common.base.datas.SubjectInfo
import com.oplus.scanner.common.base.types.ClassifyType

/**
 * Finds the subjects (codes) of the given classify types in a preview frame or a picture.
 * Injected into the camera pages; SubjectDetectorImpl is the program's implementation.
 */
interface QrDetector {

    fun init(context: Context)

    /** Subjects found in an NV21 frame, in the frame's upright (rotated 90) coordinates. */
    fun detect(types: List<ClassifyType>, frame: Nv21Data): List<SubjectInfo>?

    /** Subjects found in a picture. */
    fun detectBitmap(types: List<ClassifyType>, bitmap: Bitmap): List<SubjectInfo>?

    fun release()
}
