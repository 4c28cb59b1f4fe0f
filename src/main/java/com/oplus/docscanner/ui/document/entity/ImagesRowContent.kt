/*
 * Carries the same fields as ImagesEntity except its own id, keeping documentId and pageNum, as an
 * immutable value.
 */
package com.oplus.docscanner.ui.document.entity

import androidx.annotation.Keep

@Keep
data class ImagesRowContent(val data: String,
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
