// Stand-in for the UI kit's COUIPopupWindow: a framework PopupWindow.
package com.garberex.appcompat.poplist

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.PopupWindow

open class COUIPopupWindow(context: Context?) : PopupWindow(context) {
    /** Dismisses at once, skipping any dismiss override of a subclass. */
    fun superDismiss() {
        super.dismiss()
    }

    init {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
