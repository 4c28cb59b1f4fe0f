/*
 * Passes both files' absolute paths to FilesUtils2.copyFile, the rectified database file first.
 */
package com.oplus.docscanner.ui.document.cache

import com.oplus.docscanner.common.utils.FilesUtils2
import java.io.File

/**
 * 数据库已纠偏文件复制到预处理文件
 */
internal inline fun copyDbRectifyToPreProcess(dbRectifyData: File, preProcessFile: File) {
    // Absolute paths keep the copy independent of the working directory.
    FilesUtils2.copyFile(dbRectifyData.absolutePath, preProcessFile.absolutePath)
}
