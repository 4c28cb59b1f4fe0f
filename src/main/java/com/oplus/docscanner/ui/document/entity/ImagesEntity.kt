/*
 * Holds one image record as an immutable value: its id, five data strings, owning documentId,
 * pageNum, OCR fields, modified time and modifyTag.
 */
package com.oplus.docscanner.ui.document.entity

import androidx.annotation.Keep

@Keep
data class ImagesEntity(val id: Long,
                        val data: String,
                        val rawData: String,
                        val rectifyData: String,
                        val anchorData: String,
                        val clarityData: String,
                        val documentId: Long,
                        val pageNum: Int,
                        val ocrResult: String,
                        val modified: Long,
                        val modifyTag: Int,
                        val ocrText: String)
