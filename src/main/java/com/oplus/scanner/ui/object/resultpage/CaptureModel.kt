/*
 * Runs detection on a still bitmap for the result page, choosing QR and object classification from
 * the current camera settings and reporting how many QR codes were found. The detector is
 * field-injected and initialized with the context at construction, and release should be called
 * once detection is no longer needed.
 */
package com.oplus.scanner.ui.`object`.resultpage

import android.content.Context
import android.graphics.Bitmap
import com.oplus.scanner.common.base.datas.SubjectInfo
import com.oplus.scanner.common.base.types.ClassifyType
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.AppLog
import camera.CameraStateManager
import qrdetect.QrDetector
import inject.Inject
import app.inject.FieldInjector
import java.util.concurrent.CopyOnWriteArrayList

class CaptureModel(private val context: Context) {

    companion object {
        private const val TAG = "CaptureModel"
    }

    @Inject
    private var detector: QrDetector? = null

    /**
     * Reused across detect calls and rebuilt from scratch at the start of each one.
     */
    private val classifyTypes = CopyOnWriteArrayList<ClassifyType>()

    init {
        initDetector()
    }

    private fun initDetector() {
        // Fills the injected fields, then prepares the detector if one was provided
        FieldInjector.inject(this)
        detector?.init(context)
    }

    fun detect(bitmap: Bitmap): List<SubjectInfo> {
        val detectItems = mutableListOf<SubjectInfo>()
        // With no injected detector, the result stays empty and no QR count is recorded.
        detector?.also {
            classifyTypes.clear()
            if (CameraStateManager.isQrEnabled()) classifyTypes.add(ClassifyType.QR)
            if (CameraStateManager.isObjectEnabled()) classifyTypes.add(ClassifyType.Object)
            it.detectBitmap(classifyTypes, bitmap)?.also { subjects -> detectItems.addAll(subjects) }
        }
        // Only QR subjects are counted, so two QR codes and one object add 2 to the capture count.
        var qrCount = 0
        for (subject in detectItems) {
            if (subject.subjectType.classifyType == ClassifyType.QR) qrCount++
        }
        if (qrCount > 0) DI.capture.addQrCount(qrCount)
        AppLog.logDebug(TAG, "detect all size: ${detectItems.size}")
        return detectItems
    }

    fun release() {
        detector?.release()
    }
}
