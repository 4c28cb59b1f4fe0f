/*
 * Pairs a menu option's display text with the DocumentPopupItem it stands for, so a chosen option
 * maps back to its item.
 */
package com.oplus.docscanner.ui.document.editpage

import com.garberex.appcompat.poplist.y_2

/**
 * 菜单选项类
 *
 * @param text 显示的文字
 * @param popupItem 对应的菜单项类型
 */
class DocumentPopupOption :
    y_2 {
    constructor(text: String?, popupItem: DocumentPopupItem) : super(text, true) {
        this.popupItem = popupItem
        B(1)
    }

    var popupItem: DocumentPopupItem
        private set
}
