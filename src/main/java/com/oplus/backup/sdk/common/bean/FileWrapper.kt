/*
 * Describes one listed entry by path and length; type 4 marks a folder and 8 a file.
 */
package com.oplus.backup.sdk.common.bean

/**
 * 文件、文件夹描述，用于备份恢复过程中文件列表的获取
 */
data class FileWrapper(
        var type: Int = 0,// 4 为文件夹，8 为文件
        var path: String? = null,
        var length: Long = 0L
) {
    fun isFile() = (type == 8)

    fun isFolder() = (type == 4)
}
