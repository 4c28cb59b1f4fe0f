// Stand-in for the UI kit's COUINavigationView: Material's BottomNavigationView with a top divider and the kit's listener names.
package com.garberex.appcompat.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garberex.appcompat.material.navigation.NavigationBarView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class COUINavigationView extends BottomNavigationView {

    /** Selection listener under the kit's short name. */
    public interface f_2 extends OnNavigationItemSelectedListener {
    }

    /** Finds the item views of the menu. */
    public final class MenuViewAccess {
        private final ViewGroup menuView;

        MenuViewAccess(ViewGroup menuView) {
            this.menuView = menuView;
        }

        public View g(int itemId) {
            Menu menu = getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getItemId() == itemId) {
                    return menuView.getChildAt(i);
                }
            }
            return null;
        }
    }

    private final View dividerView;
    private int itemLayoutType;

    public COUINavigationView(Context context) {
        this(context, null);
    }

    public COUINavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, com.google.android.material.R.attr.bottomNavigationStyle);
    }

    public COUINavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dividerView = new View(context);
        dividerView.setBackgroundColor(0x1F000000);
        addView(dividerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1, Gravity.TOP));
    }

    /** The kit animates item labels; this stand-in draws them still. */
    public void setNeedTextAnim(boolean needTextAnim) {
    }

    public View getDividerView() {
        return dividerView;
    }

    public void setItemLayoutType(int type) {
        itemLayoutType = type;
        requestLayout();
    }

    public int getItemLayoutType() {
        return itemLayoutType;
    }

    public void setOnItemSelectedListener(final NavigationBarView.OnItemSelectedListener listener) {
        if (listener == null) {
            setOnNavigationItemSelectedListener(null);
        } else {
            setOnNavigationItemSelectedListener(listener::onNavigationItemSelected);
        }
    }

    /** Inflates a menu resource into the bar. */
    public void f(int menuRes) {
        inflateMenu(menuRes);
    }

    /** Redraws after a theme change. */
    public void y() {
        refreshDrawableState();
        invalidate();
    }

    public MenuViewAccess getCOUINavigationMenuView() {
        View first = getChildAt(0);
        return first instanceof ViewGroup ? new MenuViewAccess((ViewGroup) first) : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each item view carries its menu item's id, so it can be found by that id.
        View first = getChildAt(0);
        if (!(first instanceof ViewGroup)) {
            return;
        }
        ViewGroup menuView = (ViewGroup) first;
        Menu menu = getMenu();
        for (int i = 0; i < Math.min(menu.size(), menuView.getChildCount()); i++) {
            menuView.getChildAt(i).setId(menu.getItem(i).getItemId());
        }
    }
}
