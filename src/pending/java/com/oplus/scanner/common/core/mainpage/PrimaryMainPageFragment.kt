/*
 * Hosts a row of secondary pages inside a main page, shows a tab strip to switch between them and
 * forwards main-page events to whichever child page is active. Subclasses supply the page creators
 * and the default index. onCreateView places the tab layout, then onViewCreated builds the tab
 * buttons and selects the saved or default index. Each tab click stores the index in
 * currentPageIndex, recolors the buttons and swaps the creator's fragment into the content
 * container. The back, action, URI, bitmap and refresh callbacks all look up the active child
 * through currentFragment and hand the call to it.
 */
package com.oplus.scanner.common.core.mainpage

import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Space
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.scrollview.COUIHorizontalScrollView
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ScreenUtils
import couitheme.R as ThemeR
import pagecreator.SecondaryPageCreator
import scannercommon.R as CommonR
import scannercore.R
import scannercore.ScannerCore
import themeutils.ThemeColorUtils

abstract class PrimaryMainPageFragment : MainPageFragment() {

    private var tabContainer: LinearLayout? = null
    private var tabScrollView: COUIHorizontalScrollView? = null
    private var tabLayout: LinearLayout? = null

    private var currentPageIndex = 0

    /**
     * Built on first use, so createSecondaryMainPages runs once per fragment instance, and every
     * later index refers to the same list.
     */
    private val secondaryMainPageCreators: List<SecondaryPageCreator<SecondaryMainPageFragment>> by lazy {
        createSecondaryMainPages()
    }

    private val application = ScannerCore.getInstance().application

    /**
     * Scans the child fragments and returns the first SecondaryMainPageFragment that passes both
     * its A0 and t0 checks. If neither passes or the scan throws, the failure is logged and null
     * is returned, so callers must handle the case of no active child.
     */
    val currentFragment: SecondaryMainPageFragment?
        get() {
            kotlin.runCatching {
                childFragmentManager.fragments.forEach {
                    if (it is SecondaryMainPageFragment && it.A0() && it.t0()) {
                        return it
                    }
                }
            }.onFailure { exception ->
                LogUtils2.debug(TAG, "getCurrentFragment fail, " + exception)
            }
            return null
        }

    abstract fun createSecondaryMainPages(): List<SecondaryPageCreator<SecondaryMainPageFragment>>

    abstract fun getDefaultSecondaryPage(): Int

    /**
     * Returns the position of the first creator whose type matches. An unknown type also yields 0,
     * so a result of 0 does not show whether a match was found.
     */
    fun findPageIndex(pageType: Int): Int {
        secondaryMainPageCreators.forEachIndexed { index, creator ->
            if (creator.type == pageType) {
                return index
            }
        }
        return 0 // 默认第一个
    }

    /**
     * Null when there is one page or none, because initTabs assigns tabLayout only when it shows
     * the tab line.
     */
    val tabLine: LinearLayout?
        get() {
            if (secondaryMainPageCreators.size > 1) return tabLayout
            return null
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The tabs are added only when the base view is a ViewGroup. Header-style tabs always go
        // in the header container; otherwise large screens use the header container and other
        // screens the content container.
        if (view is ViewGroup) {
            if (MainPageStyle.useHeaderTabs()) {
                inflater.inflate(
                    R.layout.secondary_tabs_header,
                    view.findViewById(R.id.header_container)
                )
            } else {
                inflater.inflate(
                    R.layout.secondary_tabs,
                    if (ScreenUtils.isLargeScreen(view.context)) {
                        view.findViewById<ViewGroup>(R.id.header_container)
                    } else {
                        view.findViewById<ViewGroup>(R.id.content_container)
                    }
                )
            }
        }
        return view
    }

    /**
     * Saves the active index under the key that onViewCreated reads, so the same tab is restored
     * after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LogUtils2.debug(TAG, "onSaveInstanceState currentSecondaryMainPage=$currentPageIndex")
        outState.putInt(ARG_CURRENT_SECONDARY_MAIN_PAGE, currentPageIndex)
    }

    final override fun getPageFlags() = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before selectTab so the tab buttons exist when the selected one is colored.
        initTabs(view)

        // 初始选中
        currentPageIndex =
            savedInstanceState?.getInt(ARG_CURRENT_SECONDARY_MAIN_PAGE) ?: getDefaultSecondaryPage()
        selectTab(currentPageIndex, false)
    }

    /**
     * With exactly one page the tab line is hidden and the tab fields stay null, so selectTab
     * skips coloring and only swaps the fragment. With no context, the fields are set but no
     * spacers or buttons are added.
     */
    private fun initTabs(view: View) {
        val tabLineView = view.findViewById<LinearLayout>(R.id.secondary_tab_line)

        if (secondaryMainPageCreators.size == 1) {
            tabLineView.visibility = View.GONE
            return
        }

        tabLayout = tabLineView
        tabContainer = view.findViewById(R.id.secondary_tab_container)
        tabScrollView = view.findViewById(R.id.secondary_tab_scroll_view)
        val context = context ?: return
        // Spacers wrap the buttons, so the container's children are ordered as spacer, one button
        // per creator, spacer, which is the layout selectTab relies on.
        addTabSpacer()
        secondaryMainPageCreators.forEachIndexed { index, creator ->
            val button = LayoutInflater.from(view.context).inflate(R.layout.secondary_tab_button, null) as COUIButton
            button.text = context.getText(creator.fragment.getTitleResId())
            // Weight 400 is the regular weight, not italic.
            button.typeface = Typeface.create(Typeface.DEFAULT, 400, false)
            button.setForceDarkAllowed(false)

            button.setOnClickListener {
                // Stored before selectTab so that a later onSaveInstanceState records the tab the
                // user picked.
                currentPageIndex = index
                selectTab(index, false)
                DI.getMainPageController().onSecondaryTabClicked()
            }
            addTabButton(button)
        }
        addTabSpacer()
    }

    /**
     * An index past the end is ignored, and nothing happens to the tabs or the content. Negative
     * indexes are not checked here.
     */
    private fun selectTab(index: Int, explicit: Boolean) {
        if (secondaryMainPageCreators.size <= index) return

        val context = tabContainer
        if (context != null) {
            for (i in 0 until context.childCount) {
                val child = context.getChildAt(i)
                if (child is COUIButton) {
                    // 第一个子 View 是间距，按钮下标需要加 1
                    if (i == index + 1) {
                        child.setDrawableColor(
                            ThemeColorUtils.getAttrColor(
                                requireContext(),
                                ThemeR.attr.tabSelectedColor
                            )
                        )
                    } else {
                        child.setDrawableColor(application.getColor(CommonR.color.secondary_tab_unselected))
                    }
                    child.postInvalidate()
                }
            }
        }

        val page = secondaryMainPageCreators[index]
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // replace removes whatever child fragment is in the content container. commit runs
        // asynchronously, so currentFragment may still return the previous page right after this
        // call.
        transaction.replace(
            R.id.content_container,
            page.fragment
        ).commit()
    }

    /**
     * Each button gets a fixed height and the same left and right margin, both read from dimension
     * resources.
     */
    private fun addTabButton(button: COUIButton) {
        tabContainer?.apply {
            addView(
                button,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    application.resources.getDimensionPixelSize(CommonR.dimen.secondary_tab_height)
                ).apply {
                    setMargins(
                        application.resources.getDimensionPixelSize(CommonR.dimen.secondary_tab_margin_horizontal),
                        0,
                        application.resources.getDimensionPixelSize(CommonR.dimen.secondary_tab_margin_horizontal),
                        0
                    )
                })
        }
    }

    /**
     * The spacer has a fixed edge width so the first and last tabs are inset from the scroll
     * edges.
     */
    private fun addTabSpacer() {
        tabContainer?.apply {
            addView(
                Space(requireContext()),
                LinearLayout.LayoutParams(
                    application.resources.getDimensionPixelSize(CommonR.dimen.secondary_tab_edge_space),
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }

    /**
     * The active child decides how back is handled; only when there is none does the base class
     * handle it.
     */
    final override fun onBackPressed(): Boolean {
        currentFragment?.apply {
            return handleBackPressed()
        }
        return super.onBackPressed()
    }

    /**
     * With no active child, going back is always allowed.
     */
    final override fun canGoBack(): Boolean {
        currentFragment?.apply {
            return allowGoBack()
        }
        return true
    }

    final override fun onPageShown() {
    }

    final override fun onPageHidden() {
    }

    /**
     * This and the following callbacks are forwarded to the active child and are dropped silently
     * when there is none.
     */
    final override fun onPrimaryAction() {
        currentFragment?.apply {
            performPrimaryAction()
        }
    }

    final override fun onUrisSelected(uris: List<Uri>) {
        currentFragment?.apply {
            handleUrisSelected(uris)
        }
    }

    final override fun onBitmapCaptured(bitmap: Bitmap?, visualAnswerMode: Boolean, localFilePath: Uri?) {
        currentFragment?.apply {
            handleBitmapCaptured(bitmap, visualAnswerMode, localFilePath)
        }
    }

    final override fun onPageRefresh() {
        currentFragment?.apply {
            refreshPage()
        }
    }

    /**
     * Reports the active child's page type, or 1 when no child is active.
     */
    final override fun getDefaultPageType(): Int {
        currentFragment?.apply {
            return getSecondaryPageType()
        }
        return 1
    }

    companion object {
        private const val TAG = "PrimaryMainPageFragment"
        /**
         * Bundle key shared by onSaveInstanceState and onViewCreated.
         */
        private const val ARG_CURRENT_SECONDARY_MAIN_PAGE = "currentSecondaryMainPage"
    }
}
