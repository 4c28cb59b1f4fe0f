package com.oplus.scanner.ui.document.editpage.bean

import android.widget.CheckBox
import androidx.annotation.Keep

/**
 * ClassName:DocumentEditRepairToolData
 * Description: 文档编辑页 - 修复工具数据
 */
@Keep
data class DocumentEditRepairToolData(
    val checkBox: CheckBox?,
    val orderNum: String,
    val httpUri: String,
    val trackMenuType: String,
    var isChecked: Boolean = false
)
