/*
 * Callback that receives the menu item chosen from a super text menu.
 */
package com.oplus.scanner.ui.text.supertext;

import android.view.MenuItem;

public interface SuperTextMenuListener {
    void onMenuItemSelected(MenuItem menuItem);
}
