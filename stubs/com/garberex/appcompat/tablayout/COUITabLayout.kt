// Stand-in for the UI kit's COUITabLayout: Material's TabLayout.
package com.garberex.appcompat.tablayout

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

open class COUITabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TabLayout(context, attrs) {

    /** The kit's tab: Material's tab (w sets its text, f is its position). */
    class g_2(val tab: TabLayout.Tab) {
        fun w(text: CharSequence?): g_2 = apply { tab.text = text }
        fun f(): Int = tab.position
    }

    /** The kit's tab-selection listener: a selected, b unselected, c reselected. */
    interface d_2 {
        fun a(tab: g_2)
        fun b(tab: g_2)
        fun c(tab: g_2)
    }

    /** Removes all tabs. */
    fun B0() = removeAllTabs()

    /** A new tab, not yet added. */
    fun y0(): g_2 = g_2(newTab())

    /** Adds [tab] at the end. */
    fun Z(tab: g_2) = addTab(tab.tab)

    /** Adds a tab-selection listener. */
    fun Y(listener: d_2) = addOnTabSelectedListener(object : OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) = listener.a(g_2(tab))
        override fun onTabUnselected(tab: TabLayout.Tab) = listener.b(g_2(tab))
        override fun onTabReselected(tab: TabLayout.Tab) = listener.c(g_2(tab))
    })
}
