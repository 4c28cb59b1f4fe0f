package com.oplus.scanengine.router.utils

import android.content.Context
import com.oplus.scanengine.common.utils.LogUtils
import java.io.File

class TempFileCache(val context: Context) : AbsLocalCache(context) {

    override fun getDataName(): String {
        return NAME
    }

    /**
     * This deletes only the entries directly in the data path and logs each failure. File.delete
     * cannot remove non-empty subdirectories.
     */
    fun clean() {
        if (!checkCacheDirAvailable()) {
            LogUtils.d(TAG, "cacheDir is not exist!")
            return
        }
        getDataPath()?.apply {
            File(this).listFiles()?.forEach {
                if (!it.delete()) {
                    LogUtils.d(TAG, "clean delete fail!")
                }
            }
        }
    }

    companion object {
        private const val TAG = "TempFileCache"
        private const val NAME = "temp"
    }
}
