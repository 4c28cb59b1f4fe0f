// Stand-in for the UI kit's tab (short name d_2): one tab of a COUITabLayout.
package com.garberex.appcompat.tablayout

import com.google.android.material.tabs.TabLayout

class d_2(val tab: TabLayout.Tab) {
    /** Sets the tab's text. */
    fun n(text: CharSequence?): d_2 {
        tab.text = text
        return this
    }
}
