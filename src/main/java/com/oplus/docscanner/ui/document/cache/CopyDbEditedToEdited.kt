/*
 * Passes both files' absolute paths to FilesUtils2.copyFile, database file first.
 */
package com.oplus.docscanner.ui.document.cache

import com.oplus.docscanner.common.utils.FilesUtils2
import java.io.File

/**
 * 数据库已处理数据复制到已处理图片
 */
internal inline fun copyDbEditedToEdited(dbEditedFile: File, editedFile: File) {
    // Absolute paths keep the copy independent of the working directory.
    FilesUtils2.copyFile(dbEditedFile.absolutePath, editedFile.absolutePath)
}
