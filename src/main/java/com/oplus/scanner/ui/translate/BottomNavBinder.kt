/*
 * Forwards each item selected in the navigation view to the click listener, and the lambda returns
 * true for every selection.
 */
package com.oplus.scanner.ui.translate

import com.garberex.appcompat.bottomnavigation.COUINavigationView
import listener.OnItemClickListener

class BottomNavBinder(
    menuView: COUINavigationView, onItemClickListener: OnItemClickListener
) {
    init {
        menuView.setOnItemSelectedListener {
            onItemClickListener.onItemClick(it)
            true
        }
    }
}
