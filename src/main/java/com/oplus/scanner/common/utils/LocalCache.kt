/*
 * Builds file paths inside an app cache folder named by each subclass. ensureCacheDir picks the
 * external cache directory when there is one, else the internal cache, creates the subfolder and
 * returns it with a trailing separator; buildFilePath appends a file name to that.
 */
package com.oplus.scanner.common.utils

import android.content.Context
import java.io.File

abstract class LocalCache(private val appContext: Context) {
    /**
     * The folder name placed under the cache root; it is read on every path build.
     */
    protected abstract fun getSubDirName(): String

    companion object {

        private fun createDirectory(dirPath: String): String {
            val dirFile = File(dirPath)
            // A failed mkdirs is only logged; the path is returned regardless.
            if (!dirFile.isDirectory) {
                val mkdirs = dirFile.mkdirs()
                if (!mkdirs) {
                    AppLog.logDebug("AbsLocalCache", "getOrCreateDir mkdirs fail!")
                }
            }
            return dirFile.path
        }
    }

    private fun getExternalCachePath(): String? {
        return appContext.externalCacheDir?.path
    }

    open fun buildFilePath(name: String): String {
        // The name follows the trailing separator directly, so it should carry no leading
        // separator.
        return ensureCacheDir() + name
    }

    open fun ensureCacheDir(): String {
        val externalCacheDir = getExternalCachePath()
        // With root "/cache" and folder "img" the result is "/cache/img/".
        val fullDir = StringBuilder(externalCacheDir ?: appContext.cacheDir.path)
        fullDir.append(File.separatorChar)
        fullDir.append(getSubDirName())
        val fullPath = fullDir.toString()
        createDirectory(fullPath)
        fullDir.append(File.separatorChar)
        return fullDir.toString()
    }
}
