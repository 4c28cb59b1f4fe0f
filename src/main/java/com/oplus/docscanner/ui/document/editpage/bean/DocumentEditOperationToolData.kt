/*
 * Describes one operation tool button: its tag, label, thumbnail, whether it can be tapped and
 * whether it is selected.
 */
package com.oplus.docscanner.ui.document.editpage.bean

import androidx.annotation.DrawableRes
import androidx.annotation.Keep

@Keep
data class DocumentEditOperationToolData(
    val toolTag: String,
    val toolName: String,
    @DrawableRes val thumbRes: Int,
    var isClickable: Boolean = true,
    var isSelected: Boolean = false,
)
