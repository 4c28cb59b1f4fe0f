/*
 * Hosts several child page fragments behind a horizontal, scrollable tab bar and forwards host
 * events to whichever child is showing. The PageProvider from createSecondaryPageList is built
 * lazily and supplies titles, item types and fragments by index. initTabs turns it into buttons
 * framed by two spacers. selectSecondaryPage then recolours the buttons, centres the chosen one
 * and swaps its fragment into page_container. currentSecondaryPage holds the selection: tab clicks
 * set it, onSaveInstanceState stores it and onViewCreated restores it or falls back to
 * getDefaultSecondaryPageIndex. Back, image, error and style queries all resolve through
 * getCurrentSecondaryFragment.
 */
package com.oplus.docscanner.common.core.mainpage

import res.ColorResources
import res.DimenResources
import res.IdRes
import res.LayoutRes
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.Space
import androidx.core.view.isVisible
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.scrollview.COUIHorizontalScrollView
import com.oplus.docscanner.common.utils.PackageUtils
import com.oplus.docscanner.common.utils.ScreenUtils2
import com.oplus.docscanner.common.utils.setSelectableButtonDescription
import app.log.DocScannerLog
import app.resources3.AttrIds
import appcontext.AppContextHolder
import valvono.bridge.ValvoNoBridge
import kotlin.math.abs
import theme.ThemeUtils

/**
 * title: 主页父级页面基类, 定义父级页面需要实现的点
 **/
abstract class PrimaryMainPageFragment : MainPageFragment() {

    /**
     * Created on first access rather than during construction, then reused for the life of this
     * fragment instance.
     */
    private val secondaryPageList by lazy {
        createSecondaryPageList()
    }
    private val appContext = AppContextHolder.getAppContext()

    /**
     * Index into secondaryPageList, not a child index of tabContainer; those child indexes are
     * offset by one for the leading spacer.
     */
    private var currentSecondaryPage = 0

    private var tabScrollView: COUIHorizontalScrollView? = null

    private var tabContainer: LinearLayout? = null

    /**
     * Stays null when there is exactly one page, because initTabs returns before assigning it.
     */
    private var tabBarLayout: LinearLayout? = null

    /**
     * Only one scroll animation is kept: a new smooth scroll cancels the running one, and
     * onDestroyView cancels it too.
     */
    private var scrollAnimator: ValueAnimator? = null

    /**
     * 返回主页子级页面列表
     * @return 返回子级页面Provider
     */
    abstract fun createSecondaryPageList(): PageProvider

    /**
     * 返回默认选中的子级页面index
     * @return 返回默认
     */
    abstract fun getDefaultSecondaryPageIndex(): Int

    /**
     * 对于子类需要处理返回事件, 返回true
     */
    final override fun handlesBackPress(): Boolean {
        // The visible child decides whether back is handled; with no visible child the base class
        // decides.
        val currentFragment = getCurrentSecondaryFragment()
        return if (currentFragment != null) {
            currentFragment.handleBackPressed()
        } else {
            super.handlesBackPress()
        }
    }

    fun getCurrentSecondaryFragment(): SecondaryMainPageFragment? {
        return try {
            // Picks the first child fragment that is both visible and added, in the manager's list
            // order. Any exception while querying is logged and treated as having no current page.
            childFragmentManager.fragments.firstOrNull {
                val fragment = it as? SecondaryMainPageFragment
                fragment?.isVisible == true && fragment.isAdded
            } as? SecondaryMainPageFragment
        } catch (t: Throwable) {
            DocScannerLog.d(TAG, "getCurrentFragment fail, $t")
            null
        }
    }

    /**
     * 获取当前页加载的指定index页的itemType
     * @param index 指定子级页
     * @return 返回当前指定子级页的itemType
     */
    fun getSecondaryPageIdentifier(index: Int): Int {
        return secondaryPageList.getItemType(index)
    }

    /**
     * 获取当前页tabBar
     * @return 返回当前页页面Tab栏
     */
    fun getTabBarLayout(): LinearLayout? {
        // With zero or one page there is no tab bar to expose, so callers get null.
        if (secondaryPageList.itemCount <= 1){
            return null
        }
        return tabBarLayout
    }

    final override fun getSubtitleRes(): Int {
        return 0
    }

    fun onBitmapReceived(bitmap: Bitmap?, fromCamera: Boolean, originUri: Uri?) {
        getCurrentSecondaryFragment()?.onBitmapReceived(bitmap, fromCamera, originUri)
    }

    final override fun onImageCaptured(bitmap: Bitmap?, isCroped: Boolean, imageUri: Uri?) =
        onBitmapReceived(bitmap, isCroped, imageUri)

    final override fun onImagesReceived(imageUris: List<Uri>) {
        getCurrentSecondaryFragment()?.onUrisSelected(imageUris)
    }

    final override fun onBackPressed(): Boolean {
        // The current child is refreshed only when it consumed the back press; otherwise false
        // lets the caller handle back.
        if (!handlesBackPress()) return false
        getCurrentSecondaryFragment()?.onRefresh()
        return true
    }

    final override fun refreshData() {

    }

    final override fun onError() {
        getCurrentSecondaryFragment()?.onDataChanged()
    }

    final override fun onPageHidden() {
    }

    final override fun isEnabled(): Boolean {
        // With no visible child, back stays enabled.
        return getCurrentSecondaryFragment()?.isBackAllowed() ?: true
    }

    /**
     * 获取当前页样式, 无当前子级页面时返回1
     * @return 当前页样式
     */
    final override fun getPageStyle(): Int {
        // A child's tab count is used as the page style, and 1 is returned when no child is
        // visible.
        return getCurrentSecondaryFragment()?.getTabCount() ?: 1
    }

    /**
     * UI创建函数, 根据布局模式与窗口大小选择tab栏布局及其父容器
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        if (view is ViewGroup) {
            // In the compact case, the compact bar always goes into tab_bar_container. Otherwise,
            // small windows put the regular bar in tab_bar_container and larger ones put it inside
            // page_container. Passing the container as root attaches the inflated bar at once.
            if (MainPageLayoutHelper.isBottomCramped()) {
                val childContainer: ViewGroup = view.findViewById<ViewGroup>(IdRes.tab_bar_container)!!
                inflater.inflate(LayoutRes.tab_bar_compact, childContainer)
            } else {
                val childContainer: ViewGroup =
                    if (ScreenUtils2.isSmallWindow(view.context)) view.findViewById<ViewGroup>(IdRes.tab_bar_container)!! else view.findViewById<ViewGroup>(
                        IdRes.page_container
                    )!!
                inflater.inflate(LayoutRes.tab_bar, childContainer)
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling stops update callbacks from scrolling a view that has been destroyed.
        scrollAnimator?.cancel()
        scrollAnimator = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        DocScannerLog.d(TAG, "onSaveInstanceState currentSecondaryMainPage=$currentSecondaryPage")
        outState.putInt(KEY_CURRENT_SECONDARY_MAIN_PAGE, currentSecondaryPage)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTabs(view)
        // A saved index takes priority over the default, so the same tab returns after recreation.
        // initTabs runs first so the buttons exist to be highlighted.
        currentSecondaryPage = if (savedInstanceState != null) {
            savedInstanceState.getInt(KEY_CURRENT_SECONDARY_MAIN_PAGE)
        } else this.getDefaultSecondaryPageIndex()
        selectSecondaryPage(currentSecondaryPage, false)
    }

    /**
     * 初始化tab栏菜单
     * @param view 父级page
     */
    private fun initTabs(view: View) {
        val rootTabBarLayout = view.findViewById<LinearLayout>(IdRes.tab_bar_layout)!!
        // With exactly one page the bar is hidden and tabContainer stays null, so
        // selectSecondaryPage only swaps the fragment.
        if (secondaryPageList.itemCount == 1) {
            rootTabBarLayout.isVisible = false
            return
        }
        tabBarLayout = rootTabBarLayout
        tabContainer = view.findViewById(IdRes.tab_container)
        tabScrollView = view.findViewById(IdRes.tab_scroll_view)

        // Without an attached activity no spacers or buttons are built, although the bar fields
        // are already set.
        val activity = activity ?: return
        // Spacers before and after the buttons pad both ends of the scroll. The leading spacer is
        // why button i sits at child index i + 1.
        addTabSpace()

        for (i in 0 until secondaryPageList.itemCount) {
            val button = LayoutInflater.from(view.context)
                .inflate(LayoutRes.tab_button, null) as COUIButton
            button.text = activity.getText(secondaryPageList.getPage(i).getTitleRes()).toString()
            button.typeface = Typeface.create(Typeface.DEFAULT, 400, false)
            button.isForceDarkAllowed = false
            // Each listener captures its own loop index i. It records the selection, selects the
            // page with animation and reports the tab title.
            button.setOnClickListener {
                currentSecondaryPage = i
                selectSecondaryPage(i, true)
                ValvoNoBridge.clickMainPageTab(
                    PackageUtils.getPackageTag(),
                    button.text.toString()
                )
            }
            addTabButton(button)
        }
        addTabSpace()
    }

    /**
     * 以固定高度和左右边距添加tab按钮
     * @param tab 要添加的tab
     */
    private fun addTabButton(tab: COUIButton) {
        tabContainer?.let {
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                appContext.resources.getDimensionPixelSize(DimenResources.tab_button_height)
            )
            params.setMargins(
                appContext.resources.getDimensionPixelSize(DimenResources.tab_button_margin),
                0,
                appContext.resources.getDimensionPixelSize(DimenResources.tab_button_margin),
                0
            )
            // Width wraps the title, while height and side margins come from resources, so the gap
            // between two neighbouring buttons is twice the margin.
            it.addView(tab, params)
        }
    }

    private fun addTabSpace() {
        tabContainer?.let {
            val params = LinearLayout.LayoutParams(
                appContext.resources.getDimensionPixelSize(DimenResources.tab_space_width),
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            it.addView(Space(context), params)
        }
    }

    private fun selectSecondaryPage(index: Int, anim: Boolean) {
        // Indexes at or past itemCount return without touching the tabs or the fragment.
        if (secondaryPageList.itemCount <= index) {
            return
        }
        tabContainer?.let {
            val count = it.childCount
            for (childIndex in 0 until count) {
                val view = it.getChildAt(childIndex)
                // Spacers are skipped.
                if (view !is COUIButton) {
                    continue
                }
                // The child index is offset by one for the leading spacer. For index 2, the third
                // button at child 3 gets the theme's selected colour and is scrolled to; every
                // other button gets the unselected colour.
                if (childIndex == index + 1) {
                    view.setDrawableColor(ThemeUtils.getAttrColor(view.context, AttrIds.tab_selected_color))
                    scrollToTab(view, anim)
                } else {
                    view.setDrawableColor(
                        appContext.getColor(
                            ColorResources.tab_unselected_color
                        )
                    )
                }
                // Every button's accessibility description is refreshed with its selected state.
                view.setSelectableButtonDescription(
                    view.text.toString(),
                    childIndex == index + 1
                )
                view.postInvalidate()
            }
        }

        // commit is asynchronous, so getCurrentSecondaryFragment can still return the previous
        // child until the transaction runs.
        val pageFragment = secondaryPageList.getPage(index)
        val ts = childFragmentManager.beginTransaction()
        ts.replace(IdRes.page_container, pageFragment)
        ts.commit()
    }

    /**
     * 将指定tab滚动到滚动视图中间
     * @param view 需要滑动到的tab
     * @param smooth 为true时以动画滚动
     */
    private fun scrollToTab(view: View, smooth: Boolean) {
        // Posting defers the work until after layout, so left, width and the scroll view width are
        // measured values.
        tabScrollView?.post {
            val scrollView = tabScrollView ?: return@post
            val scrollViewWidth = scrollView.width
            // This is the scroll offset that puts the tab's centre in the middle of the scroll
            // view. For example, left 600, width 200 and view width 400 give 600 + 100 - 200 =
            // 500.
            val visibleTargetWidth = view.left + view.width / 2 - scrollViewWidth / 2
            if (smooth) {
                scrollAnimator?.cancel()
                val startX = scrollView.scrollX
                val endX = visibleTargetWidth
                val distance = abs(endX - startX)
                // Longer jumps animate for longer, as computed by calculateScrollDuration.
                val duration = calculateScrollDuration(distance)

                scrollAnimator = ValueAnimator.ofInt(startX, endX).apply {
                    this.duration = duration
                    interpolator = AccelerateDecelerateInterpolator()
                    addUpdateListener { animator ->
                        val animatedValue = animator.animatedValue as Int
                        scrollView.scrollTo(animatedValue, 0)
                    }
                }.also { it.start() }
            } else {
                scrollView.scrollTo(visibleTargetWidth, 0)
            }
        }
    }

    // 按滑动距离计算动画时长, 范围250ms~500ms
    private fun calculateScrollDuration(distance: Int): Long {
        // Duration grows linearly from 250 ms and reaches 500 ms at 800 px or more. A distance of
        // 400 gives 0.5, which adds 125 for 375 ms, while 1600 is capped at 500 ms.
        if (distance <= 0) return 250L
        val normalizedDistance = (distance / 800f).coerceAtMost(1f)
        val extraDuration = 250 * normalizedDistance
        return (250 + extraDuration).toLong()
    }

    companion object {
        private const val TAG = "PrimaryMainPageFragment"
        private const val KEY_CURRENT_SECONDARY_MAIN_PAGE = "currentSecondaryMainPage"
    }
}
