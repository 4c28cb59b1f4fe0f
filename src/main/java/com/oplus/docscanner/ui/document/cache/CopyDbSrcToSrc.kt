/*
 * Passes both files' absolute paths to FilesUtils2.copyFile, the database source first.
 */
package com.oplus.docscanner.ui.document.cache

import com.oplus.docscanner.common.utils.FilesUtils2
import java.io.File

/**
 * 数据库原图片复制到复制原图片
 */
internal inline fun copyDbSrcToSrc(dbSrcFile: File, srcFile: File) {
    // Absolute paths keep the copy independent of the working directory.
    FilesUtils2.copyFile(dbSrcFile.absolutePath, srcFile.absolutePath)
}
