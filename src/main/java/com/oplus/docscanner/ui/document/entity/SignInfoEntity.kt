/*
 * Places the sign signId on the page pageId, giving its box size, rotation, color and x, y
 * position.
 */
package com.oplus.docscanner.ui.document.entity

import androidx.annotation.Keep

@Keep
data class SignInfoEntity(
    val id: Long,
    val pageId: Long,
    val signId: Long,
    val signRectWidth: Int,
    val signRectHeight: Int,
    val signRotate: Int,
    val signColor: Int,
    val signX: Int,
    val signY: Int,
)
