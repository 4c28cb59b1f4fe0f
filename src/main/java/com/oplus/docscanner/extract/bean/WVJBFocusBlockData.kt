package com.oplus.docscanner.extract.bean

import androidx.annotation.Keep

/**
 * 文档溯源 定位聚焦数据
 */
@Keep
data class WVJBFocusBlockData(
    var page: Int,
    var bbox: MutableList<String>
)
