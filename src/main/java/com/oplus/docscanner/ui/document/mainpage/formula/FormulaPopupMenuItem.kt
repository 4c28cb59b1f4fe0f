package com.oplus.docscanner.ui.document.mainpage.formula

import com.garberex.appcompat.poplist.y_2

class FormulaPopupMenuItem(
    title: String?,
    val popupItem: FormulaPopupItem
) : y_2(title, true) {
    init {
        B(1)
    }
}
