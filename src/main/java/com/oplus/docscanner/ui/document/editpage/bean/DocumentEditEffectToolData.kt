/*
 * Describes one effect tool button: its tag, label, thumbnail drawable and whether it can be
 * tapped.
 */
package com.oplus.docscanner.ui.document.editpage.bean

import androidx.annotation.DrawableRes
import androidx.annotation.Keep

@Keep
data class DocumentEditEffectToolData(
    val toolTag: String,
    val toolName: String,
    @DrawableRes val thumbRes: Int,
    var isClickable: Boolean = true,
)
