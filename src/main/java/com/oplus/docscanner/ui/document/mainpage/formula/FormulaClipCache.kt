/*
 * Saves a bitmap through one shared instance to a fixed file name under the app's files directory,
 * returning the File so a caller can pass its path on.
 */
package com.oplus.docscanner.ui.document.mainpage.formula

import android.graphics.Bitmap
import appcontext.AppContextHolder
import com.oplus.docscanner.common.utils.ImageUtils
import java.io.File

class FormulaClipCache private constructor() {
    private val appContext = AppContextHolder.getAppContext()

    /**
     * Recomputed on every access and creates the folder when it is missing, so a folder deleted
     * between saves is made again before the next write.
     */
    private val cacheDir: File
        get() {
            val file = File(appContext.filesDir, "document/formula/")
            if (!file.exists()) {
                file.mkdirs()
            }
            return file
        }

    fun saveBitmapToCache(bitmap: Bitmap): File {
        val file = File(cacheDir, CACHE_IMAGE_NAME)
        ImageUtils.saveBitmap(bitmap, file)
        return file
    }

    companion object {
        const val CACHE_IMAGE_NAME = "clip_formula_cache.jpg"
        val instance = FormulaClipCache()
    }

}
