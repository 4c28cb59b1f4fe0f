/*
 * Holds the captured bitmap and its detected subjects for the result page and exposes both as
 * LiveData. requestTempBitmap loads the stored bitmap on a worker thread. requestDetect then runs
 * detection on that bitmap in the background and posts the subjects, but does nothing if no bitmap
 * has arrived yet. Both requests skip the work once their value exists, and the detection model is
 * released when the view model is cleared.
 */
package com.oplus.scanner.ui.`object`.resultpage

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.oplus.scanner.common.base.datas.SubjectInfo
import com.oplus.scanner.common.base.types.SubjectType
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.utils.WorkExecutor
import kotlin.math.min

class ResultViewModel(private val application: Application) : ViewModel() {

    class ResultViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ResultViewModel(application) as T
        }
    }

    private var captureModel: CaptureModel = CaptureModel(application)

    private val subjects = MutableLiveData<List<SubjectInfo>>()
    private val bitmap = MutableLiveData<Bitmap>()

    override fun onCleared() {
        captureModel.release()
    }

    fun placeholderSubject(): SubjectInfo? {
        val currentBitmap = bitmap.value
        return currentBitmap?.let {
            // Centered square box spanning 80% of the shorter side
            val rect = Rect(
                it.width / 2,
                it.height / 2,
                it.width / 2,
                it.height / 2
            )
            // The integer half of the shorter side is scaled by 0.8. For a 1000x600 bitmap this
            // gives an inset of -240, which grows the center point into the square
            // (260,60)-(740,540).
            val inset = -(min(it.width, it.height) / 2 * 0.8).toInt()
            rect.inset(inset, inset)
            return@let SubjectInfo(
                subjectIndex = 50,
                imageWidth = it.width,
                imageHeight = it.height,
                subjectType = SubjectType.Other,
                objectType = 0,
                subjectRect = RectF(rect),
                subjectWeight = 1.0,
                detectBitmapSize = Size(it.width, it.height)
            )
        }
    }

    fun requestDetect() {
        // postValue delivers asynchronously, so calls made before the result lands still start
        // another detection.
        if (subjects.value != null) return
        // The reset runs before the background detection, which may then add a QR count through
        // CaptureModel.
        DI.capture.reset()
        WorkExecutor.execute { detectSubjects() }
    }

    private fun detectSubjects() {
        // Without a loaded bitmap nothing is posted, so subjects stays null and requestDetect can
        // be retried.
        val bitmap = this.bitmap.value ?: return
        subjects.postValue(captureModel.detect(bitmap))
    }

    fun getBitmap(): LiveData<Bitmap> {
        return bitmap
    }

    fun getSubjects(): LiveData<List<SubjectInfo>> {
        return subjects
    }

    fun requestTempBitmap() {
        if (bitmap.value != null) return
        WorkExecutor.execute { loadTempBitmap() }
    }

    private fun loadTempBitmap() {
        DetectTemp.loadTempBitmap()?.also {
            bitmap.postValue(it)
        }
    }
}
