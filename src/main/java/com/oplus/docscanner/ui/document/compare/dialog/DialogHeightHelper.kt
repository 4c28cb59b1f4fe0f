/*
 * Sizes a bottom-sheet dialog and its content view, and feeds a top preview view with a bitmap and
 * highlight masks. setContentView works out the usable height, derives the content and peek
 * heights, creates the CompareTopScaleView 50 ms later, and registers a behavior callback that
 * resizes the content as the sheet is dragged. Bitmaps and mask lists that arrive before the view
 * exists, or before its image is ready, wait in pending fields. They are applied when
 * initTopScaleView runs and when the image-ready callback fires. All heights are in pixels.
 */
package com.oplus.docscanner.ui.document.compare.dialog

import paneldimens.DimenIds
import commondimens.DimenResources
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.view.WindowMetrics
import android.widget.FrameLayout
import appcontext.AppContextHolder
import app.log.DocScannerLog
import com.garberex.appcompat.panel.COUIBottomSheetBehavior
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUINavigationBarUtil
import com.garberex.appcompat.panel.COUIPanelMultiWindowUtils
import com.oplus.docscanner.common.utils.DimensionUtils
import com.oplus.docscanner.common.utils.ScreenUtils2
import com.oplus.docscanner.common.utils.WindowUtils
import com.oplus.docscanner.ui.document.compare.topanim.CompareTopScaleView
import scanner.mask.BlockMaskData
import util.log.LogUtil

/**
 * 底部弹窗高度计算与顶部缩放预览视图的辅助类
 */
class DialogHeightHelper(
    private val activity: Activity,
    val dialog: COUIBottomSheetDialog,
    private val bitmap: Bitmap
) {
    /**
     * Converted with the system display metrics, so at density 3 this is 48 px and extraPadding is
     * 156 px; it is reserved between content height and the sheet's limits.
     */
    private val basePadding = dpToPx(16)
    private val extraPadding = dpToPx(52)
    /**
     * Read once from the app context; it is one part of the minimum content height in
     * computeContentHeight.
     */
    private val resourceDimen = AppContextHolder.getAppContext().resources.getDimensionPixelSize(DimenResources.contentMinDimen)

    /**
     * Pixels the sheet top has moved up from its first reported position; it is added to the
     * content height, so dragging up grows the preview.
     */
    private var slideOffset = 0
    private var contentView: View? = null

    var topScaleView: CompareTopScaleView? = null
        private set

    // 图片就绪前推进来的高亮数据暂存
    private var pendingMasks: List<BlockMaskData>? = null

    // 视图创建前推进来的图片暂存
    private var pendingBitmap: Bitmap? = null

    companion object {
        /**
         * 获取导航栏 Insets
         */
        fun getNavBarInset(context: Context?): Rect {
            // A null context yields an empty Rect, so callers read a bottom inset of 0.
            if (context == null) {
                return Rect()
            }
            return Rect().apply {
                // getInsetsIgnoringVisibility reports the navigation bar size even while it is
                // hidden; any failure is logged and leaves the Rect at zero.
                runCatching {
                    val windowMetrics = getWindowMetrics(context)
                    val navInsets = windowMetrics.windowInsets
                        .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars())
                    this.set(
                        navInsets.left,
                        navInsets.top,
                        navInsets.right,
                        navInsets.bottom
                    )
                }.onFailure {
                    DocScannerLog.errorWithCause("DialogHeightHelper", "getNavBarInset", it)
                }
            }
        }

        fun getWindowMetrics(context: Context): WindowMetrics {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            return windowManager.currentWindowMetrics
        }
    }

    /**
     * 计算弹窗可用高度
     */
    private fun computeUsableHeight(): Int {
        // Small-screen windows take the panel maximum height as is, with no navigation inset
        // subtracted.
        return if (WindowUtils.isSmallScreen(activity)) {
            // 小窗模式下使用面板最大高度
            com.garberex.appcompat.panel.COUIPanelMultiWindowUtils.getPanelMaxHeight(activity, null)
        } else {
            val navigationHeight = getNavBarInset(AppContextHolder.getAppContext()).bottom
            LogUtil.debug("DialogHeightHelper", "initDialog -> navigationHeight:$navigationHeight")
            val configContext = activity.createConfigurationContext(activity.resources.configuration)
            val topOffset = configContext.resources.getDimensionPixelOffset(DimenIds.panelTopOffset)
            // Takes the smaller of the space below the panel top offset and the panel maximum
            // height, then removes the nav inset; e.g. bottom offset 2200, top offset 100, max
            // 2000, nav 80 gives min(2100, 2000) - 80 = 1920.
            val height = minOf(
                getContentBottomOffset(AppContextHolder.getAppContext()) - topOffset,
                activity.resources.getDimensionPixelOffset(DimenIds.panelMaxHeight)
            ) - navigationHeight
            LogUtil.debug("DialogHeightHelper", "usableHeight: $height")
            height
        }
    }

    /**
     * 获取内容底部偏移
     */
    private fun getContentBottomOffset(context: Context?): Int {
        var result = 0
        if (null != context) {
            val res = context.resources
            val config: Configuration = res.configuration
            val screenHeight: Int = ScreenUtils2.getScreenHeight(AppContextHolder.getAppContext())
            val defaultTopOffset: Int = res.getDimensionPixelOffset(DimenIds.statusBarOffset)
            val statusBarHeight: Int = COUIPanelMultiWindowUtils.getStatusBarHeight(context)
            // With no status bar a different top offset dimension is used.
            val topOffset: Int = if (statusBarHeight == 0) res.getDimensionPixelOffset(DimenIds.noStatusBarOffset) else defaultTopOffset
            val hasNavigationBar: Boolean = COUINavigationBarUtil.isNavigationBarShow(context)
            val isNormalScreen: Boolean = config.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_NORMAL
            val isLandscape: Boolean = config.orientation == Configuration.ORIENTATION_LANDSCAPE
            val isNormalScreenAndLandscape = isNormalScreen && isLandscape
            // The bar height is subtracted only when it is shown, the window is at least 600dp
            // wide or portrait, navigation is virtual, and the device is not a normal-size screen
            // in landscape.
            val navigationBarHeight = if (hasNavigationBar &&
                (config.screenWidthDp >= 600.0f || COUIPanelMultiWindowUtils.isPortrait(config)) &&
                COUIPanelMultiWindowUtils.isVirtualNavigation(context) && !isNormalScreenAndLandscape
            ) {
                COUINavigationBarUtil.getNavigationBarHeight(context)
            } else {
                0
            }

            // A null context skips all of this and returns 0.
            result = screenHeight - topOffset - navigationBarHeight
        }
        return result
    }

    /**
     * dp -> px 转换
     */
    fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics
        ).toInt()
    }

    /**
     * 初始化顶部缩放视图
     */
    private fun initTopScaleView(contentHeight: Int) {
        // Requires contentView to be set already, otherwise the height is not applied; a bitmap
        // passed to updateBitmap earlier wins over the constructor bitmap, and clearing it sends
        // later updates straight to the view.
        setContentHeight(contentHeight)
        val scaleView = CompareTopScaleView(dialog, pendingBitmap ?: bitmap)
        pendingBitmap = null
        topScaleView = scaleView
        scaleView.waitForImageReady {
            // 图片就绪后处理暂存的高亮显示
            processPendingMasks()
        }
    }

    /**
     * 处理暂存的高亮显示
     */
    private fun processPendingMasks() {
        val maskList = pendingMasks
        // Masks stay pending while the view is null; they are cleared before being applied, an
        // empty list is dropped, and they are always applied with autoTranslate false whatever
        // addMask was given.
        if (topScaleView != null && maskList != null) {
            this@DialogHeightHelper.pendingMasks = null
            if (maskList.isNotEmpty()) {
                topScaleView?.setMaskList(maskList, false)
                DocScannerLog.debug(
                    "DialogHeightHelper",
                    "processPendingMasks: processed ${maskList.size} pending masks"
                )
            }
        }
    }

    /**
     * 更新高亮显示
     */
    fun updateMask(data: BlockMaskData, autoTranslate: Boolean) {
        // Does nothing and stores nothing when the view has not been created yet.
        topScaleView?.setMaskData(data, autoTranslate)
    }

    /**
     * 添加高亮显示列表
     */
    fun addMask(list: List<BlockMaskData>, autoTranslate: Boolean) {
        // Only the latest list is kept while waiting, so a second early call replaces the first.
        val view = topScaleView
        if (view != null) {
            if (view.isImageReady()) {
                topScaleView?.setMaskList(list, autoTranslate)
                return
            }
            // 图片未就绪，暂存高亮显示数据
            pendingMasks = list
            DocScannerLog.debug(
                "DialogHeightHelper",
                "addMask: image not ready, saved ${list.size} items to pending list"
            )
        } else {
            // 视图尚未创建，暂存高亮显示数据
            pendingMasks = list
            DocScannerLog.debug(
                "DialogHeightHelper",
                "addMask: topScaleView is null, saved ${list.size} items to pending list"
            )
        }
    }

    /**
     * 更新图片
     */
    fun updateBitmap(bitmap: Bitmap) {
        val view = topScaleView
        // The pending bitmap is picked up once by initTopScaleView.
        if (view != null) view.setBitmap(bitmap) else pendingBitmap = bitmap
    }

    /**
     * 设置内容视图
     */
    fun setContentView(view: View) {
        this.contentView = view

        // contentView must be stored first because the delayed initTopScaleView resizes it; the
        // peek height is content plus basePadding, e.g. content 1584 and padding 48 give a peek of
        // 1632.
        val height = computeUsableHeight()
        val contentHeight = computeContentHeight(0, height)
        val peekHeight = addBasePadding(contentHeight)
        dialog.setPeekHeight(peekHeight)
        dialog.setSkipCollapsed(false)

        // 设置弹窗高度
        dialog.setHeight(height)

        // 延时创建顶部缩放视图
        view.postDelayed({ initTopScaleView(contentHeight) }, 50
        )

        // 监听 behavior 状态
        (dialog.behavior as? COUIBottomSheetBehavior<FrameLayout>)?.addBottomSheetCallback(object :
            COUIBottomSheetBehavior.COUIBottomSheetCallback() {
            // Recorded from the first state change and never updated afterwards, so every later
            // slide offset is measured against that top.
            private var initialTop = -1

            override fun onSlide(slideView: View, slideOffset: Float) {
                // A top that moves from 800 to 700 gives an offset of 100, which
                // computeContentHeight adds to the preview height.
                val currentOffset = initialTop - slideView.top
                this@DialogHeightHelper.slideOffset = currentOffset
                val newHeight = computeContentHeight(getSlideOffset(), computeUsableHeight())
                this@DialogHeightHelper.setContentHeight(newHeight)
            }

            override fun onStateChanged(changedView: View, newState: Int) {
                LogUtil.debug("DialogHeightHelper", "onSlide onStateChanged: $initialTop  ${changedView.top}   $newState")
                if (initialTop < 0) {
                    initialTop = changedView.top
                }
                // Each state change recomputes the usable height and resets the dialog height,
                // then passes the new state to the preview view.
                val newHeight = computeUsableHeight()
                dialog.setHeight(newHeight)
                topScaleView?.setState(newState)
            }
        })
    }

    /**
     * 设置内容高度
     */
    fun setContentHeight(height: Int) {
        // A no-op until setContentView has stored a view; reassigning layoutParams makes the new
        // height take effect.
        contentView?.let {
            val params = it.layoutParams
            params.height = height
            it.layoutParams = params
        }
    }

    /**
     * 计算内容高度（考虑手势滑动 offset + 屏幕高度的68% + 最小高度与可用高度限制）
     *
     * @param currentSlideOffset 当前滑动offset
     * @param contentVerticalOffset 可用高度上限
     */
    fun computeContentHeight(currentSlideOffset: Int, contentVerticalOffset: Int): Int {
        // Example: screen 2400, basePadding 48, offset 0 gives 2400 * 0.68 - 48 = 1584; with a
        // usable limit of 1500, 1584 + 48 exceeds it, so the height becomes 1452.
        val screenHeight = ScreenUtils2.getScreenHeight(activity)
        // 预览大小微调
        var height = (screenHeight * 0.68 - basePadding).toInt() + currentSlideOffset

        // 计算内容所需高度（padding、资源维度等）
        val minHeight = extraPadding + resourceDimen + bottomInset + dpToPx(112)
        // The minimum wins over the 68% figure, but the usable-height and dialog-height caps below
        // can still push the result under it.
        if (height < minHeight) {
            height = minHeight
        }
        // 确保不超过可用高度
        if (height + basePadding > contentVerticalOffset) {
            height = contentVerticalOffset - basePadding
        }

        // 不超过弹窗自身高度
        if (dialog.dialogHeight > 0 && height + basePadding > dialog.dialogHeight) {
            return dialog.dialogHeight - basePadding
        }

        return height
    }

    /**
     * 获取滑动偏移
     */
    fun getSlideOffset() = slideOffset

    /**
     * 设置滑动偏移
     */
    fun setSlideOffset(slideOffset: Int) {
        this.slideOffset = slideOffset
    }

    /**
     * 底部导航栏高度（用于隐藏/系统导航栏 insets 适配）
     */
    private var bottomInset = computeBottomInset()
        private set

    /**
     * 计算底部导航栏高度
     */
    fun computeBottomInset(): Int {
        // Evaluated once while the helper is constructed, so bottomInset does not follow later
        // changes to the navigation bar. It uses the bar height when the bar is shown, otherwise a
        // default dimension.
        return if (DimensionUtils.isNavigationBarShown(AppContextHolder.getAppContext())) {
            ScreenUtils2.getNavigationBarHeight(activity.applicationContext)
        } else {
            activity.resources.getDimension(DimenResources.defaultBottomInset).toInt()
        }
    }

    /**
     * 在内容高度上加上基础 padding
     */
    fun addBasePadding(contentVerticalOffset: Int) = basePadding + contentVerticalOffset
}
