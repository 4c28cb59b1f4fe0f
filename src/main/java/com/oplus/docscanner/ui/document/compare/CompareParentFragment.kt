/*
 * Shows a comparison screen that hosts two child fragments, one in original_container and one in
 * compare_container, between an app bar at the top and a bottom bar. initView looks up the views,
 * pads the root by the status-bar height, sets the normal two-pane layout, builds the toolbar menu
 * and adds both children. setPanelsVisible shows or hides the bars and the compare pane, and moves
 * the original pane with ConstraintSet so it either sits between the bars or fills the parent.
 * When system-bar insets arrive, onSystemBarsMeasured turns the bottom inset into the original
 * pane's bottom margin and passes the insets on to the compare child.
 */
package com.oplus.docscanner.ui.document.compare

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.Insets
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.activityViewModels
import app.ui.base.BaseVMFragment
import com.garberex.appcompat.panel.COUIPanelMultiWindowUtils
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import app.log.DocScannerLog
import resources.IdRes
import resources.LayoutRes
import resources.MenuRes
import resources.StringResources

/**
 * 对比页容器 Fragment
 */
class CompareParentFragment : BaseVMFragment() {

    companion object {
        private const val TAG = "CompareParentFragment"
    }


    override fun setupListeners() {}

    override fun initData(savedInstanceState: Bundle?) {}

    override fun getLayoutId(): Int = LayoutRes.fragment_compare_parent

    override fun shouldHandleInsets(): Boolean = false

    // 分发系统栏高度
    fun onSystemBarsMeasured(insets: Insets) {
        // If rootView has not been set yet, or the container is missing, the margin update is
        // skipped; forwarding to the compare child still runs.
        DocScannerLog.debug(TAG, "onSystemBarsMeasured: bottom = ${insets.bottom}")
        // 更新原文容器的底部边距
        rootView?.let { root ->
            val targetId = IdRes.original_container
            val v = root.findViewById<View?>(targetId)
            v?.let { target ->
                val lp = target.layoutParams
                // Only margin-capable params can take the inset. Assigning layoutParams back is
                // what makes the view lay out again with the new margin.
                if (lp is ViewGroup.MarginLayoutParams) {
                    lp.bottomMargin = insets.bottom
                    target.layoutParams = lp
                }
            }
        }
        // 转发给 CompareFragment
        compareFragment?.applyWindowInsets(insets)
    }

    /**
     * Scoped to the hosting activity, so it is the same CompareViewModel instance as any other
     * activityViewModels lookup in that activity.
     */
    private val viewModel: CompareViewModel by activityViewModels()

    private var appBarLayout: AppBarLayout? = null
    private var bottomBar: View? = null
    private var compareContainer: FragmentContainerView? = null
    private var originalContainer: FragmentContainerView? = null

    private var originalFragment: OriginalFragment? = null

    /**
     * Stays null until showCompareFragment runs, so insets measured before then reach only the
     * margin update.
     */
    private var compareFragment: CompareFragment? = null
    override fun initView(view: View) {
        // apply returns its receiver, so rootView gets the ConstraintLayout, or null if
        // root_layout is not found. Only the top padding is replaced, with the status-bar height,
        // and the start, end and bottom padding are kept.
        view.findViewById<ConstraintLayout>(IdRes.root_layout)?.apply {
            val statusBarHeight = COUIPanelMultiWindowUtils.getStatusBarHeight(requireContext())
            setPadding(paddingStart, statusBarHeight, paddingEnd, paddingBottom)
        }.also {
            rootView = it
        }
        appBarLayout = view.findViewById(IdRes.appbar_layout)
        toolbar = view.findViewById(IdRes.toolbar)
        bottomBar = view.findViewById(IdRes.bottom_bar)
        compareContainer = view.findViewById(IdRes.compare_container)
        originalContainer = view.findViewById(IdRes.original_container)


        // Must run after the fields above are assigned, because it reads them and needs rootView
        // as a ConstraintLayout to re-anchor the original pane.
        setPanelsVisible(true)

        setupToolbar()
        showOriginalFragment()
        showCompareFragment()
    }

    /**
     * 显示对比 Fragment
     */
    private fun showCompareFragment() {
        // The first call replaces whatever is in compare_container and keeps the new instance.
        // Later calls only show the instance already kept.
        val fragment = compareFragment
        if (fragment == null) {
            val newFragment = CompareFragment()
            childFragmentManager.beginTransaction()
                .replace(IdRes.compare_container, newFragment, "compare")
                .commit()
            compareFragment = newFragment
        } else {
            childFragmentManager.beginTransaction().show(fragment).commit()
        }
    }

    /**
     * 显示原文 Fragment
     */
    private fun showOriginalFragment() {
        val fragment = originalFragment
        if (fragment == null) {
            val newFragment = OriginalFragment()
            childFragmentManager.beginTransaction()
                .replace(IdRes.original_container, newFragment, "original")
                .commitAllowingStateLoss()
            originalFragment = newFragment
        } else {
            childFragmentManager.beginTransaction().show(fragment).commit()
        }
    }

    /**
     * 设置 Toolbar
     */
    private fun setupToolbar() {
        toolbar?.apply {
            // Clearing first keeps a repeated call from adding the menu items twice.
            menu.clear()
            title = resources.getString(StringResources.compare_title)
            setIsTitleCenterStyle(true)
            inflateMenu(MenuRes.menu_compare)
            // Close finishes the whole host activity. Returning true marks the click as handled.
            menu.findItem(IdRes.action_close).setOnMenuItemClickListener {
                activity?.finish()
                true
            }
        }
    }

    /**
     * 根据模式更新 originalContainer 的约束
     */
    private fun updateOriginalConstraints(isNormalMode: Boolean) {
        // Does nothing unless the root is a ConstraintLayout.
        val root = rootView as? ConstraintLayout ?: return
        val constraintSet = ConstraintSet()
        // Cloning copies every current constraint, so only the top and end anchors cleared below
        // change, and the other sides stay as laid out.
        constraintSet.clone(root)

        // 清除原有约束
        constraintSet.clear(IdRes.original_container, ConstraintSet.TOP)
        constraintSet.clear(IdRes.original_container, ConstraintSet.END)

        if (isNormalMode) {
            // 常规模式约束到 appBarLayout 和 bottomBar
            constraintSet.connect(IdRes.original_container, ConstraintSet.TOP, IdRes.appbar_layout, ConstraintSet.BOTTOM)
            // The end anchor goes to the bottom bar's start, so in normal mode the original pane
            // ends where the bottom bar begins.
            constraintSet.connect(IdRes.original_container, ConstraintSet.END, IdRes.bottom_bar, ConstraintSet.START)
        } else {
            // 全屏模式约束到父布局
            constraintSet.connect(
                IdRes.original_container,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )
            constraintSet.connect(
                IdRes.original_container,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END
            )
        }

        // Nothing changes on screen until the set is applied to the root.
        constraintSet.applyTo(root)
    }

    /**
     * 设置面板可见性（常规模式：原文+对比双栏，顶部底部栏显示）
     */
    private fun setPanelsVisible(visible: Boolean) {
        appBarLayout?.isVisible = visible
        bottomBar?.isVisible = visible
        // The original container is never hidden here. Only its anchors change, so it fills the
        // screen when the other panels are hidden.
        compareContainer?.isVisible = visible

        // 更新约束
        updateOriginalConstraints(visible)
    }
}
