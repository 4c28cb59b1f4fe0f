/*
 * Immutable record of one text mark on a page, giving its box size, rotation, color, size,
 * position and type.
 */
package com.oplus.docscanner.ui.document.entity

import androidx.annotation.Keep

@Keep
data class MarkInfoEntity(
    val id: Long,
    val pageId: Long,
    val markText: String,
    val markRectWidth: Int,
    val markRectHeight: Int,
    val markRotate: Int,
    val markColor: Int,
    val markSize: Int,
    val markX: Int,
    val markY: Int,
    val markType: Int,
)
