package listener

import android.view.MenuItem

/**
 * Receives the item chosen in a bottom navigation menu (see BottomNavBinder).
 */
interface OnItemClickListener {
    fun onItemClick(item: MenuItem)
}
