/*
 * Turns a bitmap into a cached Excel source file plus detected document corner points, doing all
 * the work on the IO dispatcher. processExcel saves the bitmap through DetectTemp, creates the
 * cache file and then runs the detector. Any exception collapses the whole result to (null, null),
 * so callers must handle both values being null. release frees the shared DocRectifierHolder.
 */
package com.oplus.scanner.ui.document.mainpage.excel

import android.graphics.Bitmap
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.ui.document.mainpage.common.DocRectifierHolder
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import processor.ExcelProcessor

class ExcelProcessorImpl : ExcelProcessor {

    /**
     * Resolved on first use, so getInstance runs only when processExcel first executes.
     */
    private val excelFileCacheManager by lazy { ExcelFileCacheManager.getInstance() }

    override suspend fun processExcel(bitmap: Bitmap, defaultRect: IntArray?): Pair<File?, IntArray?> = withContext(Dispatchers.IO) {
        try {
            DetectTemp.saveBitmap(bitmap)
            val excelFile = excelFileCacheManager.createCacheFile(bitmap)
            // The second parameter keeps its default value
            val docDetectPointArray = DocRectifierHolder.docDetectPointArray(bitmap, defaultRect = defaultRect)
            Pair(excelFile, docDetectPointArray)
        } catch (e: Exception) {
            LogUtils2.logError(TAG, "Excel Processor error = $e")
            // The file is also reported as null when the failure happens after createCacheFile has
            // already succeeded.
            Pair(null, null)
        }
    }

    override suspend fun release() {
        withContext(Dispatchers.IO) {
            DocRectifierHolder.release()
        }
    }

    companion object {
        private const val TAG = "ExcelProcessorImpl"
    }
}
