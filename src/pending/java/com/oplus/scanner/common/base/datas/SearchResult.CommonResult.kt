package com.oplus.scanner.common.base.datas

import androidx.annotation.Keep

/**
 * Kept by androidx so shrinking never renames these properties, which match the response keys.
 */
@Keep
data class CommonResult(
    val words: String,
    val baike: List<CommonBaiKe>
)
