package com.oplus.docscanner.extract.bean

import androidx.annotation.Keep

/**
 * block 选中的数据
 * @property bbox String
 * @property page Int
 * @property isSelected Boolean
 */
@Keep
data class WVJBBlockClickData(var bbox: String, var page: Int, var isSelected: Boolean)
