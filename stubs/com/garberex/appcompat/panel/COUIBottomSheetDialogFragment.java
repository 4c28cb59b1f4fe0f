// Stand-in for the UI kit's COUIBottomSheetDialogFragment: a DialogFragment that shows its panel fragments in a COUIBottomSheetDialog.
package com.garberex.appcompat.panel;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

public class COUIBottomSheetDialogFragment extends AppCompatDialogFragment {
    private COUIPanelFragment mainPanelFragment;
    private COUIBottomSheetDialog bottomSheetDialog;
    private boolean showInMaxHeight;
    private int containerId = View.generateViewId();

    public void setMainPanelFragment(COUIPanelFragment fragment) {
        mainPanelFragment = fragment;
    }

    public void setIsShowInMaxHeight(boolean maxHeight) {
        showInMaxHeight = maxHeight;
        if (bottomSheetDialog != null) {
            bottomSheetDialog.setIsShowInMaxHeight(maxHeight);
        }
    }

    public COUIBottomSheetDialog getBottomSheetDialog() {
        return bottomSheetDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        bottomSheetDialog = new COUIBottomSheetDialog(requireContext(), getTheme());
        bottomSheetDialog.setIsShowInMaxHeight(showInMaxHeight);
        return bottomSheetDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout panelContainer = new FrameLayout(inflater.getContext());
        panelContainer.setId(containerId);
        return panelContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mainPanelFragment != null && savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(containerId, mainPanelFragment).commitNow();
            mainPanelFragment.onShow(true);
        }
    }

    /** Goes back to the main panel, dropping any panel shown over it. */
    public void backToFirstPanel() {
        FragmentManager manager = getChildFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        if (mainPanelFragment != null) {
            mainPanelFragment.onShow(true);
        }
    }

    /** Shows another panel over the main one; backToFirstPanel() returns from it. */
    public void replacePanelFragment(COUIPanelFragment fragment) {
        getChildFragmentManager().beginTransaction().replace(containerId, fragment).addToBackStack(null).commit();
        fragment.onShow(false);
    }
}
