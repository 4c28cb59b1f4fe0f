/*
 * Saves bitmaps from the Excel flow as files in a document/excel folder under the app's private
 * files directory, and returns the File it wrote. The clip image and the photo image each use one
 * fixed name, so each save replaces the previous file. Share clips are keyed by a file id. One
 * eagerly created instance is shared through getInstance.
 */
package com.oplus.docscanner.ui.document.mainpage.excel

import android.content.Context
import android.graphics.Bitmap
import appcontext.AppContextHolder
import com.oplus.docscanner.common.utils.ImageUtils
import java.io.File

/**
 * excel 图片缓存管理
 */
class ExcelCacheManager private constructor() {

    private val context: Context = AppContextHolder.getAppContext()

    /**
     * Creates the folder whenever it is missing, so saves still work after the folder has been
     * deleted.
     */
    private fun getExcelDir(): File {
        val dir = File(context.filesDir, "document/excel/")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    fun saveClipBitmap(bitmap: Bitmap): File {
        val path = File(getExcelDir(), EXCEL_CLIP_CACHE_NAME)
        ImageUtils.saveBitmap(bitmap, path)
        return path
    }

    fun saveShareClipBitmap(bitmap: Bitmap, fileId: String): File {
        // The id goes in front of the fixed suffix. For example, id abc gives
        // abcshare_clip_excel_cache.jpg, so each id keeps its own file.
        val path = File(getExcelDir(), fileId + EXCEL_SHARE_CLIP_CACHE_NAME)
        ImageUtils.saveBitmap(bitmap, path)
        return path
    }

    fun savePhotoBitmap(bitmap: Bitmap): File {
        val path = File(getExcelDir(), EXCEL_PHOTO_CACHE_NAME)
        ImageUtils.saveBitmap(bitmap, path)
        return path
    }

    companion object {
        const val EXCEL_PHOTO_CACHE_NAME = "photo_excel_cache.jpg"

        const val EXCEL_CLIP_CACHE_NAME = "clip_excel_cache.jpg"

        const val EXCEL_SHARE_CLIP_CACHE_NAME = "share_clip_excel_cache.jpg"

        private val instance = ExcelCacheManager()
        fun getInstance() = instance
    }
}
