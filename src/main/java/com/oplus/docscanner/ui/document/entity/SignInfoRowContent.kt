/*
 * Carries the same placement fields as SignInfoEntity, without an id of its own.
 */
package com.oplus.docscanner.ui.document.entity

import androidx.annotation.Keep

@Keep
data class SignInfoRowContent(
    val pageId: Long,
    val signId: Long,
    val signRectWidth: Int,
    val signRectHeight: Int,
    val signRotate: Int,
    val signColor: Int,
    val signX: Int,
    val signY: Int,
)
