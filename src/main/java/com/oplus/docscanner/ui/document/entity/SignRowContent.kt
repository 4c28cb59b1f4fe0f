/*
 * Sign bytes plus a modified value with no id; data-class equality checks the array by reference.
 */
package com.oplus.docscanner.ui.document.entity

import androidx.annotation.Keep

@Keep
data class SignRowContent(
    val sign: ByteArray,
    val modified: Long
)
