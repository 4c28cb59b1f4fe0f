// Stand-in for the UI kit's COUIToolbar: an AndroidX Toolbar.
package com.garberex.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {
    private boolean titleCenterStyle;

    public COUIToolbar(Context context) {
        this(context, null);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.toolbarStyle);
    }

    public COUIToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Centres the title, as the kit's toolbar does in its centre style. */
    public void setIsTitleCenterStyle(boolean center) {
        titleCenterStyle = center;
        requestLayout();
    }

    public boolean isTitleCenterStyle() {
        return titleCenterStyle;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!titleCenterStyle) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof android.widget.TextView && child.getVisibility() != GONE
                    && ((android.widget.TextView) child).getText() != null
                    && ((android.widget.TextView) child).getText().toString().equals(String.valueOf(getTitle()))) {
                int left = (getWidth() - child.getWidth()) / 2;
                child.layout(left, child.getTop(), left + child.getWidth(), child.getBottom());
            }
        }
    }

    /** Re-reads the theme colours, after a change between light and dark. */
    public void refresh() {
        invalidate();
    }

    /** The overflow ("more") button of the menu, once the menu shows. */
    public View getOverFlowMenuButton() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ActionMenuView) {
                ActionMenuView menuView = (ActionMenuView) getChildAt(i);
                for (int j = 0; j < menuView.getChildCount(); j++) {
                    View item = menuView.getChildAt(j);
                    ViewGroup.LayoutParams params = item.getLayoutParams();
                    if (params instanceof ActionMenuView.LayoutParams && ((ActionMenuView.LayoutParams) params).isOverflowButton) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /** Listens for the overflow menu's popup to close. */
    public void setPopupWindowOnDismissListener(final PopupWindow.OnDismissListener listener) {
        setMenuCallbacks(new MenuPresenter.Callback() {
            @Override
            public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }

            @Override
            public boolean onOpenSubMenu(MenuBuilder subMenu) {
                return false;
            }
        }, null);
    }

    public static class LayoutParams extends Toolbar.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
