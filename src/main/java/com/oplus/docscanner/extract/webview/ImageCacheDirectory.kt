/*
 * Returns the image_manager_disk_cache folder inside the app cache directory, creating it and
 * missing parents when absent.
 */
package com.oplus.docscanner.extract.webview

import android.content.Context
import java.io.File

object ImageCacheDirectory {

    fun ensureImageCacheDir(context: Context): File {
        val imageManagerBasePath = "/image_manager_disk_cache/"
        // The leading slash does not leave cacheDir, because File joins it as a child path.
        val cacheDirectory = File(context.cacheDir, imageManagerBasePath)

        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs()
        }
        return cacheDirectory
    }
}
