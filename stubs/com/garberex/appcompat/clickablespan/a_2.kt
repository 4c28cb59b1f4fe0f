// Stand-in for the UI kit's clickable span (short name a_2): a ClickableSpan that calls its listener.
package com.garberex.appcompat.clickablespan

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class a_2(private val context: Context) : ClickableSpan() {

    fun interface Listener {
        fun onClick()
    }

    private var listener: Listener? = null

    /** Sets the click listener. */
    fun a(listener: Listener?) { this.listener = listener }

    override fun onClick(widget: View) {
        listener?.onClick()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }
}
