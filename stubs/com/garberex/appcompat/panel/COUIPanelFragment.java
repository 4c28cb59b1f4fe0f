// Stand-in for the UI kit's COUIPanelFragment: a Fragment that lays out a drag handle, a toolbar and a content container for a bottom-sheet panel.
package com.garberex.appcompat.panel;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.garberex.appcompat.toolbar.COUIToolbar;

public class COUIPanelFragment extends Fragment {
    private View dragView;
    private COUIToolbar toolbar;
    private FrameLayout contentView;
    private final int contentResId = View.generateViewId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        float density = inflater.getContext().getResources().getDisplayMetrics().density;
        dragView = new View(inflater.getContext());
        GradientDrawable handle = new GradientDrawable();
        handle.setCornerRadius(2 * density);
        handle.setColor(0x4D000000);
        dragView.setBackground(handle);
        LinearLayout.LayoutParams dragParams = new LinearLayout.LayoutParams((int) (32 * density), (int) (4 * density));
        dragParams.gravity = Gravity.CENTER_HORIZONTAL;
        dragParams.topMargin = (int) (8 * density);
        dragParams.bottomMargin = (int) (8 * density);
        root.addView(dragView, dragParams);
        toolbar = new COUIToolbar(inflater.getContext());
        toolbar.setVisibility(View.GONE);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView = new FrameLayout(inflater.getContext());
        contentView.setId(contentResId);
        root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /** Builds the panel's content; subclasses add their views to the content view. */
    public void initView(View view) {
    }

    /** Called by the hosting sheet when this panel is shown or hidden. */
    public void onShow(Boolean isShowOnFirstPanel) {
    }

    public View getDragView() {
        return dragView;
    }

    public COUIToolbar getToolbar() {
        return toolbar;
    }

    /** The id of the content container, for subclasses that look it up. */
    public int getContentResId() {
        return contentResId;
    }

    public View getContentView() {
        return contentView;
    }

    /** Sets the key listener of the hosting sheet's dialog. */
    public void setDialogOnKeyListener(android.content.DialogInterface.OnKeyListener listener) {
        if (getParentFragment() instanceof androidx.fragment.app.DialogFragment) {
            android.app.Dialog dialog = ((androidx.fragment.app.DialogFragment) getParentFragment()).getDialog();
            if (dialog != null) {
                dialog.setOnKeyListener(listener);
            }
        }
    }
}
