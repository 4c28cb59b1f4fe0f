/*
 * Stores sign bytes with an id and a modified value; equals compares the array by reference.
 */
package com.oplus.docscanner.ui.document.entity

import androidx.annotation.Keep

@Keep
data class SignEntity(
    val id: Long,
    val sign: ByteArray,
    val modified: Long,
)
