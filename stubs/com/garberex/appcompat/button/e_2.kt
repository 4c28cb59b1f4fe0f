// Stand-in for the UI kit's button group helper (short name e_2): keeps the buttons it holds the same width.
package com.garberex.appcompat.button

import android.content.res.Configuration
import android.view.View
import android.widget.Button

class e_2 {
    private val buttons = ArrayList<Button>()
    private val layoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> equalise() }

    /** Adds a button to the group. */
    fun v(button: Button?) {
        if (button == null || buttons.contains(button)) return
        buttons.add(button)
        button.addOnLayoutChangeListener(layoutListener)
    }

    /** Measures again after a configuration change. */
    fun r(configuration: Configuration?) {
        buttons.forEach { it.minWidth = 0 }
        buttons.forEach { it.requestLayout() }
    }

    /** Releases the buttons. */
    fun x() {
        buttons.forEach { it.removeOnLayoutChangeListener(layoutListener) }
        buttons.clear()
    }

    private fun equalise() {
        val widest = buttons.maxOfOrNull { it.width } ?: return
        buttons.filter { it.minWidth < widest }.forEach { button ->
            button.minWidth = widest
            button.post { button.requestLayout() }
        }
    }
}
