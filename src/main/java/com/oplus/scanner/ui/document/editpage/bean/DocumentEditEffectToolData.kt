package com.oplus.scanner.ui.document.editpage.bean

import androidx.annotation.Keep

/**
 * ClassName:DocumentEditEffectToolData
 * Description: 文档编辑页 - 特效工具数据
 */
@Keep
data class DocumentEditEffectToolData(
    val toolTag: String,
    val toolName: String,
    val thumbRes: Int,
    var isClickable: Boolean = true
)
