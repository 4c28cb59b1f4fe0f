/*
 * Page status, counts and content, with jump defaulting to true.
 */
package com.oplus.docscanner.extract.bean

import androidx.annotation.Keep

@Keep
data class WVJBPageData(
    var status: Int,

    var total: Int,

    var current: Int,

    var content: String,

    var jump: Boolean = true,
)
