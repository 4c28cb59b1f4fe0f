// Stand-in for the UI kit's COUINavigationView: Material's BottomNavigationView with a top divider and the kit's listener names.
package com.garberex.appcompat.bottomnavigation

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.google.android.material.bottomnavigation.BottomNavigationView

open class COUINavigationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = com.google.android.material.R.attr.bottomNavigationStyle
) : BottomNavigationView(context, attrs, defStyleAttr) {

    /** Selection listener under the kit's short name. */
    interface f_2 : OnNavigationItemSelectedListener

    /** Finds the item views of the menu. */
    inner class MenuViewAccess(private val menuView: ViewGroup) {
        fun g(itemId: Int): View? {
            for (i in 0 until menu.size()) {
                if (menu.getItem(i).itemId == itemId) return menuView.getChildAt(i)
            }
            return null
        }
    }

    val dividerView: View? = View(context).apply {
        setBackgroundColor(0x1F000000)
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1, Gravity.TOP)
    }

    var itemLayoutType: Int = 0
        private set

    init {
        addView(dividerView)
    }

    fun setItemLayoutType(type: Int) {
        itemLayoutType = type
        requestLayout()
    }

    fun setOnItemSelectedListener(listener: NavigationBarView.OnItemSelectedListener?) {
        if (listener == null) setOnNavigationItemSelectedListener(null)
        else setOnNavigationItemSelectedListener { listener.onNavigationItemSelected(it) }
    }

    /** Inflates a menu resource into the bar. */
    fun f(menuRes: Int) = inflateMenu(menuRes)

    /** Redraws after a theme change. */
    fun y() {
        refreshDrawableState()
        invalidate()
    }

    fun getCOUINavigationMenuView(): MenuViewAccess? = (getChildAt(0) as? ViewGroup)?.let { MenuViewAccess(it) }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Each item view carries its menu item's id, so it can be found by that id.
        val menuView = getChildAt(0) as? ViewGroup ?: return
        for (i in 0 until minOf(menu.size(), menuView.childCount)) menuView.getChildAt(i).id = menu.getItem(i).itemId
    }
}
