package com.oplus.backup.sdk.common.bean

/**
 * 文件列表
 */
data class FileWrapperList(
        val list : ArrayList<FileWrapper>?,
        val fromIndex:Int,
        val endIndex:Int,
        val totalCount:Int
)
