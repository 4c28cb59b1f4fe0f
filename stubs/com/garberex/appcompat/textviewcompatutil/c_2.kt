// Stand-in for the UI kit's text view helper (short name c_2): gives a text button the pressed-state feedback.
package com.garberex.appcompat.textviewcompatutil

import android.view.MotionEvent
import android.widget.TextView

object c_2 {
    @JvmStatic
    fun f(textView: TextView?) {
        textView?.setOnTouchListener { view, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> view.alpha = 0.5f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.alpha = 1f
            }
            false
        }
    }
}
