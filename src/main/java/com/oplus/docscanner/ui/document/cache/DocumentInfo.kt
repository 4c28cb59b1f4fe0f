/*
 * Holds the cached files of one document plus its mutable edit state, with identity based on
 * fileId alone.
 */
package com.oplus.docscanner.ui.document.cache

import java.io.File
import java.io.Serializable

data class DocumentInfo (val fileId: String,
                         val srcFile: File,
                         val preProcessFile: File,
                         var editFile: File,
                         val iconFile: File) : Serializable {
    /**
     * Only incrementFileVersion changes this, and data-class copy() resets it to 0 because it is
     * not a constructor property.
     */
    var fileVersion: Int = 0
        private set

    var flag = 0

    var sourceArray: IntArray? = null

    var dbChoiceAlgo: Int = -1

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is DocumentInfo) return false
        // Files are ignored, so two instances for the same fileId with different paths are equal.
        return if (fileId == other.fileId) {
            true
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return fileId.hashCode()
    }

    override fun toString(): String {
        return "DocumentInfo(fileId=$fileId, srcFile=$srcFile, preProcessFile=$preProcessFile, editFile=$editFile, iconFile=$iconFile)"
    }


    fun incrementFileVersion() {
        fileVersion++
    }
}
