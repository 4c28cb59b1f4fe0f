/*
 * Pairs a repair option's checkbox with its order number, HTTP URI, tracking menu type and checked
 * state.
 */
package com.oplus.docscanner.ui.document.editpage.bean

import android.widget.CheckBox
import androidx.annotation.Keep

@Keep
data class DocumentEditRepairToolData(
    val checkBox: CheckBox?,
    val orderNum : String,
    val httpUri: String,
    val trackMenuType: String,
    var isChecked: Boolean = false,
)
