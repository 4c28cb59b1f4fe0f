// Stand-in for the UI kit's NavigationBarView listener types (the kit's copy of Material's navigation bar).
package com.garberex.appcompat.material.navigation

import android.view.MenuItem

object NavigationBarView {
    fun interface OnItemSelectedListener {
        fun onNavigationItemSelected(item: MenuItem): Boolean
    }

    /** The same listener under the kit's short names. */
    interface c_2 : OnItemSelectedListener {
        fun k(menuItem: MenuItem): Boolean
        override fun onNavigationItemSelected(item: MenuItem): Boolean = k(item)
    }
}
