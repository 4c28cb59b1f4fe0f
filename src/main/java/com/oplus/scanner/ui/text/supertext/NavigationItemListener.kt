/*
 * Connects a navigation view's item selection to a SuperTextMenuListener during construction, so
 * creating the object is the whole setup.
 */
package com.oplus.scanner.ui.text.supertext

import android.view.MenuItem
import com.garberex.appcompat.bottomnavigation.COUINavigationView

internal class NavigationItemListener(
    menuView: COUINavigationView,
    onItemClickListener: SuperTextMenuListener,
) {

    init {
        menuView.setOnNavigationItemSelectedListener { item: MenuItem ->
            onItemClickListener.onMenuItemSelected(item)
            // Returning true makes the view treat every tapped item as selected.
            true
        }
    }
}
