/*
 * Holds the picture for the super-text screen: loadDetectTempBitmap reads the detect-temp bitmap
 * on a worker thread and posts it to bitmapData, whose observers receive it on the main thread.
 */
package com.oplus.scanner.ui.text.supertext

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.utils.WorkExecutor

class BitmapViewModel : ViewModel() {
    private val bitmapLiveData = MutableLiveData<Bitmap?>()

    val bitmapData: LiveData<Bitmap?>
        get() = bitmapLiveData

    fun loadDetectTempBitmap() {
        WorkExecutor.execute(Runnable {
            val tempBitmap = DetectTemp.loadTempBitmap()
            // A null load posts nothing, so observers keep whatever bitmap they last received.
            if (tempBitmap != null) {
                bitmapLiveData.postValue(tempBitmap)
            }
        })
    }
}
