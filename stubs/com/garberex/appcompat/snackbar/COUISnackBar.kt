// Stand-in for the UI kit's COUISnackBar: shows a Material Snackbar with one action.
package com.garberex.appcompat.snackbar

import android.view.View
import com.google.android.material.snackbar.Snackbar

class COUISnackBar private constructor(private val snackbar: Snackbar) {

    fun setAction(textRes: Int, listener: View.OnClickListener?) {
        snackbar.setAction(textRes, listener)
    }

    fun setAction(text: CharSequence?, listener: View.OnClickListener?) {
        snackbar.setAction(text, listener)
    }

    fun x(textRes: Int, listener: View.OnClickListener?) = setAction(textRes, listener)
    fun y(textRes: Int, listener: View.OnClickListener?) = setAction(textRes, listener)

    fun show() = snackbar.show()
    fun z() = show()
    fun A() = show()

    fun dismiss() = snackbar.dismiss()
    fun j() = dismiss()
    fun k() = dismiss()

    val isShown: Boolean get() = snackbar.isShown

    companion object {
        @JvmStatic
        fun make(view: View, text: CharSequence, duration: Int): COUISnackBar =
            COUISnackBar(Snackbar.make(view, text, duration))

        @JvmStatic
        fun w(view: View, text: CharSequence, duration: Int) = make(view, text, duration)

        @JvmStatic
        fun s(view: View, text: CharSequence, duration: Int) = make(view, text, duration)
    }
}
