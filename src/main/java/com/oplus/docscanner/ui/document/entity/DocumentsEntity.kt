/*
 * Holds one document record as an immutable value, with equals, hashCode and copy generated from
 * all ten constructor properties.
 */
package com.oplus.docscanner.ui.document.entity

import androidx.annotation.Keep

@Keep
data class DocumentsEntity(val id: Long,
                           val title: String,
                           val coverPath: String,
                           val pages: Int,
                           val created: Long,
                           val modified: Long,
                           val docCreateFrom: String,
                           val isRecycle: Boolean,
                           val isApplyAll: Boolean,
                           val openTime: Long?)
