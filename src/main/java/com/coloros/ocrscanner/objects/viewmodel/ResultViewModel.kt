package com.coloros.ocrscanner.objects.viewmodel

import android.graphics.Bitmap
import android.graphics.Rect
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import classify.ClassifyResult
import com.oplus.scanner.common.utils.ThreadUtils
import ocrclient.OcrClient

/**
 * The subject detection of the older object screen: the OCR service's detection model gives the
 * subject's class and box; failing that, its salient-region model (on a 224x224 copy) gives the box,
 * which the server then classifies (-2, or -1 after a failed detection); with neither, the whole
 * picture goes to the common detection (-1).
 */
class ResultViewModel : ViewModel() {
    val resultLiveData = MutableLiveData<ClassifyResult?>()

    fun setBitmap(bitmap: Bitmap) = ThreadUtils.postToWork { resultLiveData.postValue(classify(bitmap)) }

    private fun classify(bitmap: Bitmap): ClassifyResult {
        val w = bitmap.width
        val h = bitmap.height
        val det = OcrClient.getInstance().detect(bitmap)
        if (det != null && det.getmObjectCls() != -1 && (det.getmLeft() != 0f || det.getmTop() != 0f || det.getmRight() != 0f || det.getmBottom() != 0f)) {
            val sx = w / det.getmImageWidth().toFloat()
            val sy = h / det.getmImageHeight().toFloat()
            return ClassifyResult(det.getmObjectCls(), Rect((det.getmLeft() * sx).toInt(), (det.getmTop() * sy).toInt(),
                (det.getmRight() * sx).toInt(), (det.getmBottom() * sy).toInt()))
        }
        val small = Bitmap.createScaledBitmap(bitmap, 224, 224, false)
        val paddle = OcrClient.getInstance().paddleDetect(small)
        if (small !== bitmap) small.recycle()
        paddle ?: return ClassifyResult(-1, null)
        val r = paddle.mResultRectF
        val sx = w / paddle.mImageWidth.toFloat()
        val sy = h / paddle.mImageHeight.toFloat()
        return ClassifyResult(if (det == null) -2 else -1, Rect((r.left * sx).toInt(), (r.top * sy).toInt(), (r.right * sx).toInt(), (r.bottom * sy).toInt()))
    }
}
