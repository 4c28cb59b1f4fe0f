/*
 * Builds paths inside the app's external cache directory. getDataPath joins that directory with
 * the subclass's getDataName, creates the subdirectory and returns it with a trailing separator,
 * and getAbsolutePath extends that path with a file name. Both return an empty string when no
 * external cache directory exists.
 */
package com.oplus.scanengine.router.utils

import android.content.Context
import com.oplus.scanengine.common.utils.LogUtils
import java.io.File

open class AbsLocalCache(private val appContext: Context) {

    companion object {
        private const val TAG = "AbsLocalCache"
        /**
         * Returns the path whether or not mkdirs succeeds, and a failure is only logged, so
         * callers can receive a directory that does not exist.
         */
        private fun getOrCreateDir(dir: String): String {
            val file = File(dir)
            if (file.isDirectory || file.mkdirs()) {
                return file.path
            }
            LogUtils.d(TAG, "getOrCreateDir mkdirs fail!")
            return file.path
        }
    }

    private val cacheDir: String?
        get() {
            return appContext.externalCacheDir?.path
        }

    open fun checkCacheDirAvailable(): Boolean {
        return appContext.externalCacheDir != null
    }

    /**
     * The name is appended directly after the trailing separator from getDataPath, so it must not
     * start with one. An unavailable cache directory gives "", not a path relative to the
     * working directory.
     */
    open fun getAbsolutePath(name: String): String {
        return getDataPath().let { if (it.isEmpty()) it else it + name }
    }

    protected open fun getDataName(): String? {
        return null
    }

    open fun getDataPath(): String {
        val sb = cacheDir?.let { StringBuilder(it) } ?: return ""
        sb?.append(File.separatorChar)
        sb?.append(getDataName())

        val path = sb.toString()
        // Creates the directory without its trailing separator: cache "/x/cache" with name "img"
        // creates "/x/cache/img" and returns "/x/cache/img/".
        getOrCreateDir(path)
        sb?.append(File.separatorChar)
        return sb.toString()
    }

    open fun getRootPath(context: Context): String? {
        var externalPath: String? = null
        if (context.getExternalFilesDir(null) != null) {
            val externalFilesDir = context.getExternalFilesDir(null)!!
            externalPath = externalFilesDir.path
            return externalPath
        }
        return externalPath
    }
}
