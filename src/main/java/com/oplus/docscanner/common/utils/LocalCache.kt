package com.oplus.docscanner.common.utils

import android.content.Context
import app.log.DocScannerLog
import java.io.File

open class LocalCache(appContext: Context) {

    companion object DirHelper {
        private fun createDirectory(path: String): String {
            val dir = File(path)
            // A failed mkdirs is only logged, and the path is still returned.
            if (!dir.isDirectory && !dir.mkdirs()) {
                DocScannerLog.debug("AbsLocalCache", "getOrCreateDir mkdirs fail!")
            }
            return dir.path
        }
    }

    private val context: Context = appContext

    private fun externalCachePath(): String? {
        val externalCacheDir = context.externalCacheDir
        return externalCacheDir?.path
    }

    open fun resolvePath(name: String): String {
        // The base dir already ends with a separator, e.g. "<cache>/<subdir>/" + name.
        return getBaseDir() + name
    }

    /**
     * base cache dir name <br></br>
     * but not include path separator <br></br>
     * you can add '/' if has other subdir <br></br>
     *
     * @return base cache folder
     */
    protected open fun getSubDir(): String {
        // Subclasses must override this. The base version always throws.
        throw NullPointerException()
    }

    /**
     * base dir path of this cache
     *
     * @return base cache dir
     */
    open fun getBaseDir(): String {
        val sb = StringBuilder(externalCachePath() ?: context.cacheDir.path)
        sb.append(File.separatorChar)
        sb.append(getSubDir())
        // The directory is created before the trailing separator is appended.
        createDirectory(sb.toString())
        sb.append(File.separatorChar)
        return sb.toString()
    }
}
