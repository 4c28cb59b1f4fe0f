/*
 * Saves a picked or captured bitmap as a temporary detection image, then opens the camera on the
 * main thread.
 */
package com.oplus.scanner.ui.translate

import android.graphics.Bitmap
import com.oplus.scanner.common.core.contract.Scanner
import com.oplus.scanner.common.core.others.DetectTemp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 处理选择或拍照的图片bitmap
 */
private suspend fun TranslateMainPageFragment.onSelectedOrTakePhotoBitmap(bitmap: Bitmap) {
    DetectTemp.saveTempBitmap(bitmap)
    // The camera starts on the main dispatcher, and a detached fragment has no context, so nothing
    // starts.
    withContext(Dispatchers.Main) {
        // 启动相机
        context?.let { Scanner.startCamera(it) }
    }
}
