// Stand-in for the UI kit's COUIBottomSheetDialog: Material's BottomSheetDialog with a drag handle above the content.
package com.garberex.appcompat.panel;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class COUIBottomSheetDialog extends BottomSheetDialog {

    /** The panel: a drag handle over the content view. */
    public static class DragableLinearLayout extends LinearLayout {
        private final View dragView;

        public DragableLinearLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            float density = context.getResources().getDisplayMetrics().density;
            dragView = new View(context);
            LayoutParams params = new LayoutParams((int) (32 * density), (int) (4 * density));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.topMargin = (int) (8 * density);
            params.bottomMargin = (int) (8 * density);
            GradientDrawable handle = new GradientDrawable();
            handle.setCornerRadius(2 * density);
            handle.setColor(0x4D000000);
            dragView.setBackground(handle);
            dragView.setVisibility(GONE);
            addView(dragView, params);
        }

        public View getDragView() {
            return dragView;
        }
    }

    private final DragableLinearLayout dragableLinearLayout;
    private View contentView;
    private COUIBottomSheetBehavior<FrameLayout> panelBehavior;
    private boolean showInMaxHeight;
    private boolean firstShowCollapsed;
    private boolean skipCollapsed;
    private boolean draggable = true;
    private int peek = -1;
    private int height = -1;

    public COUIBottomSheetDialog(@NonNull Context context) {
        this(context, 0);
    }

    public COUIBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
        dragableLinearLayout = new DragableLinearLayout(getContext());
    }

    public DragableLinearLayout getDragableLinearLayout() {
        return dragableLinearLayout;
    }

    /** The view that the caller set as content, or the panel while none is set. */
    /** The sheet's draggable layout, under the kit's short name. */
    public DragableLinearLayout E0() {
        return getDragableLinearLayout();
    }

    public View getContentView() {
        return contentView != null ? contentView : dragableLinearLayout;
    }

    @Override
    public void setContentView(int layoutResId) {
        setContentView(getLayoutInflater().inflate(layoutResId, null));
    }

    @Override
    public void setContentView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        contentView = view;
        if (dragableLinearLayout.getChildCount() > 1) {
            dragableLinearLayout.removeViewAt(1);
        }
        dragableLinearLayout.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (dragableLinearLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) dragableLinearLayout.getParent()).removeView(dragableLinearLayout);
        }
        super.setContentView(dragableLinearLayout);
        installBehavior();
    }

    private FrameLayout bottomSheet() {
        return findViewById(com.google.android.material.R.id.design_bottom_sheet);
    }

    private void installBehavior() {
        FrameLayout sheet = bottomSheet();
        if (sheet == null || !(sheet.getLayoutParams() instanceof CoordinatorLayout.LayoutParams)) {
            return;
        }
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) sheet.getLayoutParams();
        if (params.getBehavior() instanceof COUIBottomSheetBehavior) {
            return;
        }
        COUIBottomSheetBehavior<FrameLayout> behavior = new COUIBottomSheetBehavior<>();
        behavior.setHideable(true);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    cancel();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        params.setBehavior(behavior);
        panelBehavior = behavior;
        applySettings();
    }

    private void applySettings() {
        if (panelBehavior == null) {
            return;
        }
        panelBehavior.setSkipCollapsed(skipCollapsed);
        panelBehavior.setDraggable(draggable);
        if (peek >= 0) {
            panelBehavior.setPeekHeight(peek);
        }
        FrameLayout sheet = bottomSheet();
        if (sheet != null) {
            ViewGroup.LayoutParams params = sheet.getLayoutParams();
            params.height = height > 0 ? height
                    : showInMaxHeight ? getDialogMaxHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
            sheet.setLayoutParams(params);
        }
        panelBehavior.setState(firstShowCollapsed && !skipCollapsed
                ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        applySettings();
    }

    @NonNull
    @Override
    public BottomSheetBehavior<FrameLayout> getBehavior() {
        return panelBehavior != null ? panelBehavior : super.getBehavior();
    }

    /** The tallest the panel may be: the window height less the status bar. */
    public int getDialogMaxHeight() {
        return COUIPanelMultiWindowUtils.getPanelMaxHeight(getContext(), null);
    }

    /** The panel's height when set, else its greatest height. */
    public int getDialogHeight() {
        return height > 0 ? height : getDialogMaxHeight();
    }

    public int getPeekHeight() {
        return getBehavior().getPeekHeight();
    }

    public void setPeekHeight(int peekHeight) {
        peek = peekHeight;
        if (panelBehavior != null) {
            panelBehavior.setPeekHeight(peekHeight);
        }
    }

    public void setHeight(int height) {
        this.height = height;
        FrameLayout sheet = bottomSheet();
        if (sheet != null) {
            ViewGroup.LayoutParams params = sheet.getLayoutParams();
            params.height = height;
            sheet.setLayoutParams(params);
        }
    }

    public void setIsShowInMaxHeight(boolean maxHeight) {
        showInMaxHeight = maxHeight;
    }

    public void setFirstShowCollapsed(boolean collapsed) {
        firstShowCollapsed = collapsed;
    }

    public void setSkipCollapsed(boolean skip) {
        skipCollapsed = skip;
        if (panelBehavior != null) {
            panelBehavior.setSkipCollapsed(skip);
        }
    }

    /** Whether the panel may be pulled up beyond its first height. */
    public void setCanPullUp(boolean canPullUp) {
        if (!canPullUp) {
            firstShowCollapsed = true;
        }
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
        if (panelBehavior != null) {
            panelBehavior.setDraggable(draggable);
        }
    }

    public void showDragView() {
        dragableLinearLayout.getDragView().setVisibility(View.VISIBLE);
    }

    public void setPanelBackgroundTintColor(int color) {
        dragableLinearLayout.setBackgroundColor(color);
    }

    /** Dismisses, sliding the panel down first when asked to animate. */
    public void dismiss(boolean animate) {
        if (animate && panelBehavior != null && isShowing()) {
            panelBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            dismiss();
        }
    }
}
