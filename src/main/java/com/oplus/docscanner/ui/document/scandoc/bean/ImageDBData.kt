/*
 * Immutable record of one image row: an id and two required strings, with four optional fields
 * defaulting to null.
 */
package com.oplus.docscanner.ui.document.scandoc.bean

import androidx.annotation.Keep

@Keep
data class ImageDBData(
    val id: Long,
    val data: String,
    val rawData: String,
    val rectifyData: String? = null,
    val anchorData: String? = null,
    val clarityData: String? = null,
    val modifyTag: Int? = null,
)
