/*
 * Validates a bitmap, saves it through the excel cache manager and pairs the saved file with eight
 * corner coordinates. The corners are either detected by the rectification helper or taken as the
 * full image bounds. Any exception is logged and becomes a pair of nulls, so callers see failure
 * only as null fields. Both processing calls switch to Dispatchers.Default. release frees the
 * shared DocRectifierHolder.
 */
package com.oplus.docscanner.ui.document.mainpage.excel

import com.oplus.docscanner.common.utils.BitmapUtils2
import android.graphics.Bitmap
import app.log.DocScannerLog
import com.oplus.docscanner.ui.document.rensalia.DocRectificationHelper
import com.oplus.docscanner.ui.document.mainpage.common.DocRectifierHolder
import processor.ExcelProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class ExcelProcessorImpl : ExcelProcessor {

    companion object {
        private const val TAG ="ExcelProcessorImpl"
    }
    /**
     * Both the cache manager and the helper are created on first use, so building the processor
     * does no work until a photo is processed.
     */
    private val excelFileCacheManager by lazy { ExcelCacheManager.getInstance() }

    private val docRectificationHelper by lazy {
        DocRectificationHelper()
    }

    override suspend fun processExcel(
        bitmap: Bitmap,
        defaultRect: IntArray
    ) = withContext(Dispatchers.Default) {
        try {
            BitmapUtils2.checkBitmap(bitmap)
            val photoFile = excelFileCacheManager.savePhotoBitmap(bitmap)
            // defaultRect seeds detection as the previous points.
            val rectArray =
                docRectificationHelper.docDetectPointArray(bitmap, prevPts = defaultRect)
            return@withContext photoFile to rectArray
        } catch (e: Exception) {
            DocScannerLog.error(TAG, "Excel Processor error = $e")
        }
        // Reached only after an exception was caught.
        return@withContext null to null
    }

    override suspend fun processDefaultExcel(bitmap: Bitmap): Pair<File?, IntArray?> =
        withContext(Dispatchers.Default) {
            try {
                BitmapUtils2.checkBitmap(bitmap)
                // The photo is saved before the rectangle is built. For a 1000x800 bitmap, the
                // rectangle is 0,0, 1000,0, 1000,800, 0,800.
                val photoFile = excelFileCacheManager.savePhotoBitmap(bitmap)
                // Corners of the whole image: top-left, top-right, bottom-right, bottom-left
                val rectArray =
                    intArrayOf(0,0, bitmap.width,0,bitmap.width, bitmap.height,0, bitmap.height)
                return@withContext photoFile to rectArray
            } catch (e: Exception) {
                DocScannerLog.error(TAG, "Excel Default Processor error = $e")
            }
            return@withContext null to null
        }

    /**
     * Only DocRectifierHolder is released here, while the cache manager and helper instances are
     * left as they are.
     */
    override suspend fun release() {
        withContext(Dispatchers.Default) {
            DocRectifierHolder.release()
        }
    }
}
