/*
 * Holds the files of one scanned document plus a version counter; identity is by fileId alone, so
 * two instances with the same id are equal and hash alike whatever files they hold.
 */
package com.oplus.scanner.ui.document.cache

import java.io.File
import java.io.Serializable

/**
 * 文档信息
 *
 * @property fileId 文档ID
 * @property srcFile 原文件图片对应的文件
 * @property preProcessFile 图片预处理后的文件
 * @property editFile 编辑文件
 * @property iconFile 缩略图文件
 */
class DocumentInfo(val fileId: String, val srcFile: File, val preProcessFile: File, var editFile: File, val iconFile: File) : Serializable {
    var sourceArray: IntArray? = null
    /**
     * Starts at 0 and only grows, through incrementFileVersion.
     */
    var fileVersion: Int = 0
        private set

    override fun equals(other: Any?): Boolean {
        return other != null && other is DocumentInfo && fileId == other.fileId
    }

    override fun hashCode(): Int {
        return fileId.hashCode()
    }

    fun incrementFileVersion() {
        fileVersion++
    }

    override fun toString(): String {
        return "DocumentInfo(fileId=$fileId, " +
            "srcFile=$srcFile, " +
            "preProcessFile=$preProcessFile, " +
            "editFile=$editFile, " +
            "iconFile=$iconFile)"
    }
}
