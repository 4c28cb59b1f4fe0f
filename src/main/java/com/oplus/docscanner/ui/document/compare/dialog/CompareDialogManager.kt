/*
 * Builds a draggable bottom-sheet dialog that compares a list of bitmaps and ties its controls to
 * a CompareViewModel. show() creates the dialog, inflates the layout, gives the content view to a
 * DialogHeightHelper, then wires the content, toolbar, back key, selection observer and
 * window-insets listener. The view model's selectedBboxes drive the navigation bar: copy and
 * export are dimmed when nothing is selected, and the select-all item switches its title and icon.
 * Closing the dialog by any route finishes the activity. updateMask, addMasks and release depend
 * on state that show() creates, so show() must run first.
 */
package com.oplus.docscanner.ui.document.compare.dialog

import com.oplus.docscanner.R
import res.style.ThemeStyles
import theme.ThemeUtils
import app.resources3.AttrIds

import android.app.Dialog
import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat

import com.garberex.appcompat.bottomnavigation.COUINavigationView
import com.garberex.appcompat.panel.COUIBottomSheetBehavior
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.toolbar.COUIToolbar

import com.oplus.docscanner.common.utils.DimensionUtils
import com.oplus.docscanner.ui.document.compare.CompareViewModel

import app.log.DocScannerLog
import app.view.nested.ScrollChangeListener
import scanner.mask.BlockMaskData
import util.log.LogUtil

/**
 * While the dialog is up, this class also listens for window insets on the activity's decor view,
 * so it can move the navigation view above the keyboard.
 */
class CompareDialogManager(
    private val activity: AppCompatActivity,
    private val bitmaps: List<Bitmap>,
    private val viewModel: CompareViewModel
) : View.OnApplyWindowInsetsListener {

    private val navBarColor: Int = ThemeUtils.getAttrColor(activity, AttrIds.navBarColor)

    private var mainDialog: COUIBottomSheetDialog? = null // 主对话框
    private var bottomSheetFragment: COUIBottomSheetDialogFragment? = null // bottom sheet fragment对话框
    private var bottomDialog: COUIBottomSheetDialog? = null // bottom sheet对话框
    /**
     * Created in show() with the first bitmap and cleared in release(). While it is null, the
     * public mask methods do nothing.
     */
    private var heightHelper: DialogHeightHelper? = null
    private var contentRootView: View? = null
    private var contentView: CompareContentView? = null
    private var maskView: View? = null
    private val bitmapCount: Int = bitmaps.size

    companion object {
        private const val TAG = "CompareDialogManager"
    }

    private fun dismissMainDialog() {
        // Dismisses only a dialog that is showing. The dismiss listener set in show() then
        // finishes the activity.
        if (mainDialog?.isShowing == true) {
            mainDialog?.dismissSafely()
        }
    }

    /**
     * If dismiss() throws, the error is logged and swallowed, so teardown can go on.
     */
    private fun Dialog.dismissSafely() {
        runCatching {
            this.dismiss()
        }.onFailure {
            DocScannerLog.errorWithCause(TAG, "dismissSafe error", it)
        }
    }

    private fun setupToolbar(view: View) {
        view.findViewById<COUIToolbar>(R.id.compare_toolbar).apply {
            title = resources.getString(R.string.compare_document)
            setIsTitleCenterStyle(true)
            inflateMenu(R.menu.compare_menu)
            menu.findItem(R.id.menu_toolbar_close).setOnMenuItemClickListener {
                dismissMainDialog()
                true
            }
        }
    }

    private fun setupContent(view: View) {
        maskView = view.findViewById(R.id.mask_view)
        contentView = view.findViewById<CompareContentView>(R.id.compare_content_view)?.apply {
            setOnPageChangedListener(object : CompareContentView.PageChangeListener {
                override fun onPageChanged(page: Int) {
                    // The page index is used directly as a position in bitmaps, so the content
                    // view's pages must match that list one to one.
                    heightHelper?.updateBitmap(bitmaps[page])
                }
            })
            // 监听内容的滚动事件
            setScrollChangedListener(object : ScrollChangeListener {
                override fun onScrollChanged(scrollX: Int, scrollY: Int, oldx: Int, oldy: Int) {
                    // Positive when the content moves back toward the top, for example oldy=60 and
                    // scrollY=20 give 40.
                    val deltaY = oldy - scrollY

                    // 只处理垂直滚动
                    if (deltaY != 0) {
                        // The direction comes only from the old offset. A scroll from 0 to 30
                        // counts as "not scrolled" and hides the mask; a scroll from 30 to 60
                        // shows it.
                        val isScrolledDown = oldy > 0

                        // 向下滚动且mask隐藏时，显示mask
                        if (isScrolledDown && maskView?.alpha == 0f) {
                            maskView?.alpha = 1f
                        } else if (!isScrolledDown && maskView?.alpha == 1f) {
                            // 回到顶部且mask显示时，隐藏mask
                            maskView?.alpha = 0f
                        }
                    }
                }
            })
            initData(viewModel)
        }

        // Setup navigation view
        val navigationView = view.findViewById<COUINavigationView>(R.id.navigation_view)
        // Sets the activity's navigation bar to the bottom navigation background colour, so the
        // system bar matches the navigation view below the sheet.
        activity.window.setNavigationBarContrastEnforced(true)
        activity.window.navigationBarColor = activity.resources.getColor(
            R.color.coui_color_bottom_navigation_bg_light,
            activity.theme
        )

        navigationView.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.menu_copy_option -> {
                    viewModel.handleCopy(activity.applicationContext)
                    return@setOnItemSelectedListener true
                }
                R.id.menu_export_option -> {
                    viewModel.handleExport(activity)
                    return@setOnItemSelectedListener true
                }
                // Block focus is turned on or off together with the selection. The item's title
                // and icon are refreshed here at once, and again by the selectedBboxes observer
                // when the data changes.
                R.id.menu_select_all_option -> {
                    if (viewModel.isAllSelected()) {
                        contentView?.disableBlockFocus()
                        viewModel.deselectAll()
                    } else {
                        contentView?.enableBlockFocus()
                        viewModel.selectAll()
                    }
                    contentRootView?.let { updateSelectAllMenuItem(it) }
                    return@setOnItemSelectedListener true
                }
            }
            // Items not listed above are not consumed.
            return@setOnItemSelectedListener false
        }
        // Sets the starting state: copy and export are dimmed when the selection is null or empty.
        updateNavItemsAlpha(viewModel.selectedBboxes.value.isNullOrEmpty().not())
        updateSelectAllMenuItem(view)
    }

    private fun setupKeyListener(
        dialog: COUIBottomSheetDialog
    ) {
        // Only ACTION_UP of the back key is consumed. It routes through dismissMainDialog, so
        // going back closes the sheet and finishes the activity.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                dismissMainDialog()
                true
            } else {
                false
            }
        }
    }

    private fun startObserve() {
        // Tied to the activity's lifecycle. Each new selection list updates both the dimming and
        // the select-all item.
        viewModel.selectedBboxes.observe(activity) { bboxList ->
            val hasMask = bboxList.isNotEmpty()
            DocScannerLog.debug(TAG, "startObserve bboxListData hasMask: $hasMask")
            updateNavItemsAlpha(hasMask)
            contentRootView?.let { updateSelectAllMenuItem(it) }
        }
    }

    private fun updateNavItemsAlpha(enable: Boolean) {
        // Dimming is only visual. The item-selected listener still handles copy and export at
        // alpha 0.3.
        val alpha = if (enable) 1f else 0.3f
        val navView = contentRootView?.findViewById<COUINavigationView>(R.id.navigation_view) ?: return
        val menu = navView.menu ?: return
        // Expects the navigation view's first child to hold one item view per menu entry, in menu
        // order. Taking the smaller of the two counts keeps a mismatch from indexing out of range.
        val container = navView.getChildAt(0) as? ViewGroup ?: return

        val count = minOf(container.childCount, menu.size())
        for (i in 0 until count) {
            val id = menu.getItem(i).itemId
            if (id == R.id.menu_copy_option || id == R.id.menu_export_option) {
                container.getChildAt(i).alpha = alpha
            }
        }
    }

    /** 根据当前选中数据动态更新导航栏的全选项目 */
    private fun updateSelectAllMenuItem(view: View) {
        val navView = view.findViewById<COUINavigationView>(R.id.navigation_view) ?: return
        val selectAllItem = navView.menu.findItem(R.id.menu_select_all_option) ?: return
        val isAllSelected = viewModel.isAllSelected()
        val titleRes = if (isAllSelected) R.string.deselect_all else R.string.select_all
        val iconRes =
            if (isAllSelected) R.drawable.selection_all_cancel_icon else R.drawable.selection_all_icon
        selectAllItem.title = activity.resources.getString(titleRes)
        selectAllItem.setIcon(iconRes)
    }

    /**
     * Does nothing until show() has created heightHelper, and again after release().
     */
    fun updateMask(maskData: BlockMaskData, active: Boolean) {
        heightHelper?.updateMask(maskData, active)
    }

    /**
     * Like updateMask, this forwards the whole list to heightHelper and does nothing while
     * heightHelper is null.
     */
    fun addMasks(masks: List<BlockMaskData>, active: Boolean) {
        heightHelper?.addMask(masks, active)
    }

    /**
     * Removes the insets listener only while the activity is still alive, dismisses the dialogs,
     * and drops references so later mask calls do nothing.
     */
    fun release() {
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.window?.decorView?.setOnApplyWindowInsetsListener(null)
        }
        mainDialog?.dismissSafely()
        mainDialog = null
        bottomSheetFragment?.dismissAllowingStateLoss()
        bottomDialog?.dismiss()
        bottomSheetFragment = null
        bottomDialog = null
        heightHelper = null
        contentRootView = null
    }

    /**
     * The view's own inset handling runs first. The insets are returned unchanged, so other
     * consumers still receive them. For example, with the navigation bar off and a 900 px
     * keyboard, the bottom margin becomes 900.
     */
    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        v.onApplyWindowInsets(insets)

        val windowInsetsCompat = WindowInsetsCompat.toWindowInsetsCompat(insets)
        val imeInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.ime())

        // 判断导航栏的开关状态
        val isNavigationBarEnabled = DimensionUtils.isNavigationBarEnabled(activity)

        DocScannerLog.debug(TAG, "onApplyWindowInsets: bottom=${imeInsets.bottom}, isNavigationBarEnabled=${isNavigationBarEnabled}")

        contentRootView?.findViewById<View>(R.id.navigation_view)?.let {
             val navParams = it.layoutParams

            if (navParams is ViewGroup.MarginLayoutParams) {
                // The bottom margin follows the ime insets only when the navigation bar is off.
                // Otherwise it is zero.
                navParams.bottomMargin = if (isNavigationBarEnabled) 0 else imeInsets.bottom
                it.layoutParams = navParams
            }
        }
        return insets
    }

    /**
     * Any earlier dialog is dismissed and cancelled first, so calling show() again replaces it
     * rather than stacking a second sheet.
     */
    fun show() {
        mainDialog?.dismissSafely()
        mainDialog?.cancel()

        val dialog = COUIBottomSheetDialog(activity, ThemeStyles.bottomSheetDialog)
        mainDialog = dialog
        // bitmaps must not be empty, or this throws IndexOutOfBoundsException.
        heightHelper = DialogHeightHelper(activity, dialog, bitmaps[0])
        val rootView =
            LayoutInflater.from(dialog.context).inflate(R.layout.fragment_page_overview_dialog, null)
        contentRootView = rootView
        dialog.setContentView(rootView)
        // The height helper receives the content view before setupContent runs, because page
        // changes in the content call heightHelper.updateBitmap.
        heightHelper?.setContentView(dialog.contentView)
        setupContent(dialog.contentView)
        dialog.setCanPullUp(true)  // 允许上拉
        dialog.showDragView()        // 显示拖拽视图
        dialog.setFirstShowCollapsed(true)
        dialog.setSkipCollapsed(false)
        (dialog.behavior as? COUIBottomSheetBehavior<*>)?.let {
            it.setPanelSkipCollapsed(true)
            it.setGestureInsetBottomIgnored(true)
        }
        setupToolbar(dialog.contentView)
        // Every dismissal (close menu, back key or dragging the sheet away) clears the insets
        // listener and finishes the activity.
        dialog.setOnDismissListener {
            if (!activity.isFinishing && !activity.isDestroyed) {
                activity.window?.decorView?.setOnApplyWindowInsetsListener(null)
            }
            activity.finish()
        }
        startObserve()
        if (!activity.isFinishing && !activity.isDestroyed) {
            // The listener is registered only on a live activity, so a finishing window is not
            // touched.
            activity.window?.decorView?.setOnApplyWindowInsetsListener(this)
        }
        setupKeyListener(dialog)
        if (!dialog.isShowing) {
            if (!activity.isFinishing && !activity.isDestroyed) {
                dialog.show()
                // After showing the sheet, marks each block already in the view model's selection
                // as selected and adds its mask with active set to false.
                val selectedBlocks = viewModel.selectedBboxes.value ?: emptyList()
                for (item in selectedBlocks) {
                    item.isSelected = true
                }
                heightHelper?.addMask(BlockMaskData.fromBlockClickList(selectedBlocks), false)
            } else {
                LogUtil.warn(TAG, "activity isFinishing or isDestroyed")
            }
        }
    }
}
