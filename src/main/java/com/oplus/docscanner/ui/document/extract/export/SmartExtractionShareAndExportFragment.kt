/*
 * Builds a panel shown inside a COUIBottomSheetDialogFragment for smart extraction results. It has
 * a header with a cover image, title and page count read from the arguments, and a pager whose
 * pages are ExtractWordPageFragment instances. initView inflates the content into the panel
 * container, then sets up the toolbar, binds views, sets up the pager and fills the header. The
 * pager and header steps rely on fields that bindViews stores, so they must come after it. The
 * toolbar's close item dismisses the parent sheet, and onShow hands that sheet to
 * SmartExtractionExportHelper.attachDialog.
 */
package com.oplus.docscanner.ui.document.extract.export

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.tablayout.COUITabLayout
import com.garberex.appcompat.tablayout.d_2
import com.garberex.appcompat.tablayout.f_2
import com.garberex.appcompat.viewpager.COUIViewPager2
import docscanner.R
import com.bumptech.glide.request.RequestOptions
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import app.resources3.ColorResIds

/**
 * 智能提取 分享、导出 弹窗
 */
class SmartExtractionShareAndExportFragment : COUIPanelFragment() {
    private var tab: COUITabLayout? = null
    private var imageCover: ImageView? = null
    private var textTitle: TextView? = null
    private var textPages: TextView? = null
    private var viewPager: COUIViewPager2? = null
    private var mTabLayoutMediator: f_2? = null
    private var itemShare: LinearLayout? = null
    /**
     * Its size sets the pager's page count, so this one entry gives a single page.
     */
    private val mTabNames = listOf(R.string.tab_export)

    companion object

    /**
     * Does nothing when the parent is not a bottom sheet dialog fragment.
     */
    private fun dismissParentBottomSheet() {
        (parentFragment as? COUIBottomSheetDialogFragment)?.dismiss()
    }

    private fun bindViews(view: View?) {
        tab = view?.findViewById(R.id.tab_layout)
        imageCover = view?.findViewById(R.id.image_cover)
        textTitle = view?.findViewById(R.id.text_title)
        textPages = view?.findViewById(R.id.text_pages)
        viewPager = view?.findViewById(R.id.view_pager)
        itemShare = view?.findViewById(R.id.item_share)
        itemShare?.visibility = View.GONE
    }

    private fun bindHeader() {
        val title = arguments?.getString("title")
        // A missing pages argument becomes 0, and the plural resource is resolved for that count.
        val pages = arguments?.getInt("pages") ?: 0
        val path = arguments?.getString("path")
        textTitle?.text = title
        textPages?.text = resources.getQuantityString(R.plurals.page_count, pages, pages)
        // The cover is center-cropped before its corners are rounded with the dimen radius; Glide
        // ties the request to this fragment's lifecycle.
        imageCover?.let { cover ->
            val radiusPx = resources.getDimensionPixelSize(R.dimen.cover_corner_radius)
            val transform = RequestOptions()
                .transform(CenterCrop(), RoundedCorners(radiusPx))
            Glide.with(this)
                .load(path)
                .apply(transform)
                .into(cover)
        }
    }

    override fun initView(view: View?) {
        // A second background color is set two lines below, so sheet_background is the one that
        // remains.
        context?.let { view?.setBackgroundColor(it.getColor(ColorResIds.panel_background)) }
        val container = view?.findViewById<FrameLayout>(contentResId)
        // The panel layout is attached straight into the panel's content container.
        LayoutInflater.from(context).inflate(R.layout.fragment_smart_extraction_share_export, container, true)
        view?.setForceDarkAllowed(false)
        view?.setBackgroundColor(resources.getColor(ColorResIds.sheet_background, context?.theme))
        setupToolbar()
        bindViews(view)
        setupViewPager()
        bindHeader()
    }

    private fun setupToolbar() {
        // Without a toolbar the method returns early, and no close action is added.
        val toolbar = toolbar ?: return
        toolbar.visibility = View.VISIBLE
        toolbar.setIsTitleCenterStyle(true)
        toolbar.inflateMenu(R.menu.menu_panel_close)
        toolbar.menu.findItem(R.id.action_close).setOnMenuItemClickListener { onToolbarMenuClick(it) }
    }

    private fun onToolbarMenuClick(item: MenuItem): Boolean {
        dismissParentBottomSheet()
        return true
    }

    private fun setupViewPager() {
        // Without an activity no adapter is set; the adapter itself is built from this fragment.
        val act = activity ?: return
        viewPager?.adapter = TabPagerAdapter(act, this)
        viewPager?.offscreenPageLimit = 1
        // The tab strip is hidden, but the mTabLayoutMediator setup below still runs when both
        // views exist.
        tab?.visibility = View.GONE
        val tabLayout = tab ?: return
        val pager = viewPager ?: return
        mTabLayoutMediator = f_2(tabLayout, pager) { tab, position -> bindTabTitle(tab, position) }
        mTabLayoutMediator?.a()
    }

    private fun bindTabTitle(tab: d_2, position: Int) {
        // position indexes mTabNames, so it must stay below that list's size.
        tab.n(context?.resources?.getString(mTabNames[position]))
    }

    override fun onShow(animation: Boolean?) {
        super.onShow(animation)
        // Only a bottom sheet parent is passed on to the helper; any other parent is ignored.
        if (parentFragment is COUIBottomSheetDialogFragment) {
            SmartExtractionExportHelper.attachDialog(activity, parentFragment as COUIBottomSheetDialogFragment)
        }
    }

    private class TabPagerAdapter(
        activity: FragmentActivity,
        private val fragment: SmartExtractionShareAndExportFragment,
    ) : FragmentStateAdapter(fragment) {
        /**
         * The page count follows mTabNames, and every position gets a new ExtractWordPageFragment
         * regardless of its index.
         */
        override fun getItemCount() = fragment.mTabNames.size
        override fun createFragment(position: Int): Fragment = ExtractWordPageFragment()
    }
}
