/*
 * Carries the same fields as DocumentsEntity except id, as an immutable value whose equality
 * covers all nine properties.
 */
package com.oplus.docscanner.ui.document.entity

import androidx.annotation.Keep

@Keep
data class DocumentsRowContent(val title: String,
                               val coverPath: String,
                               val pages: Int,
                               val created: Long,
                               val modified: Long,
                               val docCreateFrom: String,
                               val isRecycle: Boolean,
                               val isApplyAll: Boolean,
                               val openTime: Long?)
