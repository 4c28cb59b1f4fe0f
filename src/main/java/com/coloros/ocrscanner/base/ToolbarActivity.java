/*
 * Sets up an edge-to-edge screen with a toolbar in an app bar above a content view. After
 * setContentView, onContentViewSet sets the system bar flags and then initToolbar binds the
 * toolbar, content and app bar views by id, so the layout must contain them. A one-time layout
 * listener waits for the app bar's size, then places the content below it and above an optional
 * bottom view. Subclasses tune this through getExtraTopOffset, getBottomView, shouldShowHomeAsUp
 * and shouldApplyContentTopPadding.
 */
package com.coloros.ocrscanner.base;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.coloros.ocrscanner.R;
import com.garberex.appcompat.darkmode.b_2;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;

public abstract class ToolbarActivity extends BaseActivity {
    protected COUIToolbar toolbar;
    protected boolean selectionMode;
    /**
     * Start margin for the title in selection mode, read once in initToolbar.
     */
    private int titleMarginStart;
    private View contentView;
    private View bottomView;
    private AppBarLayout appBarLayout;

    private void initToolbar() {
        titleMarginStart = getResources().getDimensionPixelOffset(
                R.dimen.toolbar_support_title_margin_start);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(shouldShowHomeAsUp());
        }

        contentView = findViewById(R.id.content_view);
        bottomView = getBottomView();
        appBarLayout = findViewById(R.id.appBarLayout);
        ViewTreeObserver treeObserver = appBarLayout.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener keeps running until the app bar has a non-zero size, then removes
                // itself so the offsets are applied once. With a 168 px bar and no extra offset,
                // the content is shifted by 168 px.
                if (appBarLayout.getWidth() > 0 && appBarLayout.getHeight() > 0) {
                    appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int offset = appBarLayout.getMeasuredHeight() + getExtraTopOffset();
                    if (bottomView != null) {
                        //如果有bottomview，将底部间距设置为bottomview高度 - 导航item内容内边距
                        final int bottomMargin = bottomView.getMeasuredHeight()
                                - getResources().getDimensionPixelSize(
                                        R.dimen.coui_navigation_item_padding);
                        // For example, a 200 px bottom view with 24 px item padding gives a 176 px
                        // bottom margin.
                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) contentView
                                .getLayoutParams();
                        params.bottomMargin = bottomMargin;
                        contentView.setLayoutParams(params);
                    }

                    // Either pads the content top by the offset, or moves the content with a top
                    // margin and clears its top padding.
                    if (shouldApplyContentTopPadding()) {
                        contentView.setPadding(contentView.getPaddingStart(), offset,
                                contentView.getPaddingEnd(), contentView.getPaddingBottom());
                    } else {
                        CoordinatorLayout.LayoutParams params =
                                (CoordinatorLayout.LayoutParams) contentView
                                        .getLayoutParams();
                        params.topMargin = offset;
                        contentView.setLayoutParams(params);
                        contentView.setPadding(contentView.getPaddingStart(), 0,
                                contentView.getPaddingEnd(), contentView.getPaddingBottom());
                    }

                    // List and scroll views are then scrolled back by the same offset.
                    if (contentView instanceof ListView) {
                        ((ListView) contentView).scrollListBy(-offset);
                    } else if (contentView instanceof ScrollView) {
                        ((ScrollView) contentView).smoothScrollBy(0, -offset);
                    }
                }
            }
        });

        ViewCompat.setNestedScrollingEnabled(contentView, true);
        // From Android 10, when the content's parent does not fit system windows, the view with id
        // content gets status bar padding on top.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && !((View) contentView.getParent()).getFitsSystemWindows()) {
            applyTopInset(findViewById(R.id.content));
        }
    }

    @Override
    protected void onContentViewSet() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Android 11 and later turn off decor fitting and navigation bar contrast. Android 10 uses
        // the fullscreen layout flag, which replaces any flags set before. Lower versions change
        // neither.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setNavigationBarContrastEnforced(false);
            window.setDecorFitsSystemWindows(false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        int visibility = decorView.getSystemUiVisibility();

        // The light status bar flag is cleared when b_2.b(this) returns true and set otherwise;
        // other bits stay as they are.
        if (b_2.b(this)) {
            visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(visibility);
        initToolbar();
    }

    /**
     * Entering selection mode indents the title and shows the cancel icon as the home indicator.
     * Leaving it resets the margin to 0 and the indicator to the theme default. initToolbar must
     * have run first.
     */
    protected void applySelectionMode(Boolean enter) {
        selectionMode = enter;
        toolbar.setTitleMarginStart(selectionMode ? titleMarginStart : 0);
        if (selectionMode) {
            getSupportActionBar()
                    .setHomeAsUpIndicator(R.drawable.coui_menu_ic_cancel);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(0);
        }
    }

    /**
     * Added to the app bar height in the one-time offset calculation.
     */
    protected int getExtraTopOffset() {
        return 0;
    }

    protected View getBottomView() {
        return null;
    }

    protected boolean shouldShowHomeAsUp() {
        return true;
    }

    protected boolean shouldApplyContentTopPadding() {
        return true;
    }
}
