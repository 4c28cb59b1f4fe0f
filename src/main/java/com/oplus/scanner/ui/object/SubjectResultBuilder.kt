/*
 * Turns detected subjects into SubjectDetectResults for the preview. Each subject rect is scaled
 * by PreviewObservable.zoomRatio. A square of side baseSize centred on it becomes the icon rect,
 * and a larger square of side maxSize becomes the touch rect. With QR detection every result is
 * typed Qr; otherwise the type comes from the subject's objectType. Results are built once in
 * init, in subject order, and a null list leaves them empty.
 */
package com.oplus.scanner.ui.`object`

import android.content.Context
import android.graphics.Rect
import com.oplus.scanner.common.base.datas.SubjectInfo
import com.oplus.scanner.common.core.observables.PreviewObservable
import com.oplus.scanner.sdk.detect.DetectResourcesSecondary
import com.oplus.scanner.sdk.detect.SubjectDetectResult
import com.oplus.scanner.sdk.detect.SubjectDetectType
import com.oplus.scanner.sdk.detect.feature.DetectType
import res.DimenIds

class SubjectResultBuilder(
    private val context: Context,
    private val detectType: DetectType,
    private val subjects: List<SubjectInfo>?
) {

    private val _results = ArrayList<SubjectDetectResult>()
    val results: List<SubjectDetectResult>
        get() = _results
    private val baseSize = context.resources.getDimensionPixelSize(DimenIds.cap_main_preview_scroll_view_view_dimen)
    private val maxSize = context.resources.getDimensionPixelSize(DetectResourcesSecondary.svg_width_composable_detect_rect_anim_617599)

    init {
        if (subjects != null) {
            for (subject in subjects) {
                // Each edge is scaled, then truncated toward zero by toInt, e.g. left 10.7 becomes
                // 10.
                val iconRect = Rect(
                    (subject.subjectRect.left * PreviewObservable.zoomRatio).toInt(),
                    (subject.subjectRect.top * PreviewObservable.zoomRatio).toInt(),
                    (subject.subjectRect.right * PreviewObservable.zoomRatio).toInt(),
                    (subject.subjectRect.bottom * PreviewObservable.zoomRatio).toInt()
                )

                val baseRect = expandAroundCenter(iconRect)
                val maxRect = insetToMax(baseRect)
                val subjectIndex = subject.subjectIndex

                val subjectDetectType = if (detectType == DetectType.QR) {
                    SubjectDetectType.Qr
                } else SubjectDetectType.ofObjectType(subject.objectType)

                val result = SubjectDetectResult(
                    subjectIndex = subjectIndex,
                    subjectType = subjectDetectType,
                    subjectRect = iconRect,
                    iconRect = baseRect,
                    iconTouchRect = maxRect
                )
                _results += result
            }
        }
    }

    private fun expandAroundCenter(rect: Rect): Rect =
        Rect().also {
            // Collapses the rect to its centre point, then insets by -half on every side to get a
            // square of side 2 * half. For (100, 200, 300, 400) with baseSize 60, the centre is
            // (200, 300) and the result is (170, 270, 230, 330); an odd baseSize such as 61 still
            // gives side 60.
            it.left = rect.centerX()
            var top = (it.also { item -> item.top = rect.centerY() }).top
            it.bottom = top
            it.right = it.left
            val half = baseSize / 2
            top = -half
            it.inset(top, top)
        }

    private fun insetToMax(rect: Rect): Rect =
        Rect(rect).also {
            // Grows each side by (maxSize - baseSize) / 2; with maxSize 100 and baseSize 60 that
            // is 20, so (170, 270, 230, 330) becomes (150, 250, 250, 350).
            it.inset(-((maxSize - baseSize) / 2), -((maxSize - baseSize) / 2))
        }

    companion object
}
