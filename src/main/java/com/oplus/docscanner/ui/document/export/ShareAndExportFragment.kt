/*
 * Shows the export panel inside a bottom sheet. The panel holds a header with the document's
 * cover, title and page count taken from the arguments, a "share as PDF" row, and a view pager
 * whose single page is a DocumentExportFragment. initView builds everything in a fixed order: it
 * inflates the layout into the panel's content frame and looks up the views, then fills the pager,
 * argument texts and share row, and computes the bottom padding. Clicks and attachment go through
 * ExportHelper. onShow hands it the parent bottom sheet, and the share row forwards
 * ClickType.ShareAsPDF to the listener taken from ExportHelper.clickListener. Bottom padding is
 * recomputed on configuration changes so the panel clears the navigation bar.
 */
package com.oplus.docscanner.ui.document.export

import android.content.res.Configuration
import android.view.LayoutInflater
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
import com.oplus.docscanner.common.utils.DimensionUtils
import com.oplus.docscanner.common.utils.WindowUtils
import app.resources3.ColorResIds
import app.resources3.DrawableIds
import exportres.DimenResources
import exportres.DrawableResources
import exportres.IdRes
import exportres.LayoutRes
import exportres.MenuRes
import exportres.PluralsRes
import exportres.StringResources
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import app.log.DocScannerLog
import androidx.viewpager2.adapter.FragmentStateAdapter

class ShareAndExportFragment : COUIPanelFragment() {

    private var tab: COUITabLayout? = null

    private var imageCover: ImageView? = null
    private var textTitle: TextView? = null
    private var textPages: TextView? = null
    private var viewPager: COUIViewPager2? = null
    private var rootLayout: LinearLayout? = null
    private var shareItem: View? = null
    /**
     * Captured from ExportHelper.clickListener in setupShareItem and cleared in onDestroyView, so
     * share clicks after the view is destroyed do nothing.
     */
    private var listener: ClickTypeListener? = null

    @Suppress("PrivatePropertyName")
    private var mTabLayoutMediator: f_2? = null

    /**
     * Holds one entry, so the pager has one page; it also supplies the tab label strings by
     * position.
     */
    private val mTabNames = listOf(
        StringResources.export_tab_title
    )

    override fun initView(view: View?) {
        val context = context
        if (context != null) {
            val color = context.getColor(ColorResIds.panel_background)
            // Overwritten below by content_background, so only the second color remains on the
            // root view.
            view?.setBackgroundColor(color)
        }
        val frameLayout = view?.findViewById<FrameLayout>(contentResId)
        val parent = frameLayout
        LayoutInflater.from(context).inflate(
            LayoutRes.fragment_share_and_export,
            parent,
            true
        )
        view?.isForceDarkAllowed = false
        view?.setBackgroundColor(
            resources.getColor(
                ColorResIds.content_background,
                context?.theme
            )
        )
        setupToolbar()
        // bindViews must run before setupViewPager and bindArguments, which read the fields it
        // fills.
        bindViews(view)
        setupViewPager()
        bindArguments()
        setupShareItem()
        updateBottomPadding()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Padding depends on screen size and navigation mode, both of which can change with the
        // configuration.
        updateBottomPadding()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listener = null
    }

    override fun onShow(isShow: Boolean?) {
        super.onShow(isShow)
        (parentFragment as? COUIBottomSheetDialogFragment)?.also {
            // The parent is handed to ExportHelper with the activity only when it is a
            // COUIBottomSheetDialogFragment; otherwise nothing happens.
            ExportHelper.attachFragment(requireActivity(), it)
        }
    }

    private fun setupToolbar() {
        toolbar?.apply {
            visibility = View.VISIBLE
            setIsTitleCenterStyle(true)
            inflateMenu(MenuRes.menu_share_and_export)
            // Close dismisses the parent bottom sheet and returns true to consume the click.
            menu.findItem(IdRes.menu_close).setOnMenuItemClickListener {
                dismissParentDialog()
                true
            }
        }
    }

    private fun setupViewPager() {
        activity?.also { act ->
            val viewPagerAdapter = ViewPagerAdapter(act, this)
            viewPager?.apply {
                adapter = viewPagerAdapter
                offscreenPageLimit = 1
            }

            tab?.also {
                // The tab strip is hidden, yet f_2 is still built with the tab layout, the pager
                // and a callback given the string for mTabNames[position].
                it.visibility = View.GONE
                // Re-reads both fields as non-null locals; if either is null, the f_2 setup is
                // skipped.
                val t = tab ?: return@also
                val vp = viewPager ?: return@also

                mTabLayoutMediator = f_2(
                    t,
                    vp
                ) { tab: d_2, position: Int ->
                    tab.n(context?.resources?.getString(mTabNames[position]))
                }.also { it.a() }
            }
        }
    }

    private fun bindViews(view: View?) {
        tab = view?.findViewById(IdRes.tab_layout)
        imageCover = view?.findViewById(IdRes.image_cover)
        textTitle = view?.findViewById(IdRes.text_title)
        textPages = view?.findViewById(IdRes.text_pages)
        viewPager = view?.findViewById(IdRes.view_pager)
        rootLayout = view?.findViewById(IdRes.root_layout)
    }

    private fun bindArguments() {
        val args = arguments
        val title = args?.getString("title")
        // Without arguments the count is 0, and a missing "pages" key also gives 0 from
        // Bundle.getInt.
        val pages = args?.getInt("pages") ?: 0
        val cover = args?.getString("path")
        textTitle?.text = title
        textPages?.text =
            resources.getQuantityString(PluralsRes.export_page_count, pages, pages)

        imageCover?.let { iv ->
            val blurSize = resources.getDimensionPixelSize(DimenResources.cover_blur_size)
            val options = RequestOptions()
                .transform(
                    CenterCrop(),
                    RoundedCorners(blurSize)
                )
            // Center-crops the cover to the view, then rounds its corners with the cover_blur_size
            // radius.
            Glide.with(this)
                .load(cover)
                .apply(options)
                .into(iv)
        }
    }

    private fun setupShareItem() {
        shareItem = view?.findViewById(IdRes.share_item)
        listener = ExportHelper.clickListener
        bindShareItemView(
            shareItem,
            StringResources.share_as_pdf,
            StringResources.share_as_pdf_desc,
            DrawableResources.ic_share_pdf,
            DrawableIds.ic_item_arrow
        )
        shareItem?.setOnClickListener {
            // Only the click type is forwarded; the share work itself happens in the listener.
            listener?.onClick(ClickType.ShareAsPDF)
        }
    }

    private fun updateBottomPadding() {
        val context = context
        // The navigation bar height is added only in gesture navigation mode; otherwise it counts
        // as 0.
        val navigationHeight = if (context != null && WindowUtils.checkIsGestureNavMode(context)) {
            DimensionUtils.getNavigationBarHeight(context)
        } else {
            0
        }

        DocScannerLog.debug(TAG, "navigationHeight=$navigationHeight")
        // Middle and large screens use a fixed large padding without the bar height. Other screens
        // add it, e.g. 24 px padding plus a 48 px bar gives 72 px.
        val minPaddingBottom = if (WindowUtils.isMiddleAndLargeScreen(context)) {
            resources.getDimensionPixelSize(DimenResources.panel_padding_bottom_large)
        } else {
            resources.getDimensionPixelSize(
                DimenResources.panel_padding_bottom
            ) + navigationHeight
        }

        // Only the bottom padding changes; left, top and right keep their current values.
        rootLayout?.let { panelRootView ->
            panelRootView.setPadding(
                panelRootView.paddingLeft, panelRootView.paddingTop,
                panelRootView.paddingRight, minPaddingBottom
            )
        }
    }

    private fun bindShareItemView(
        itemView: View?,
        nameRes: Int,
        descRes: Int,
        iconRes: Int,
        arrowRes: Int
    ) {
        itemView?.findViewById<TextView>(IdRes.item_name)?.text = getString(nameRes)
        itemView?.findViewById<TextView>(IdRes.item_desc)?.text = getString(descRes)
        itemView?.findViewById<ImageView>(IdRes.item_icon)?.setImageResource(iconRes)
        val arrowView = itemView?.findViewById<ImageView>(IdRes.item_arrow)
        arrowView?.setImageResource(arrowRes)
        // Flips the arrow for right-to-left layouts through ExportUtils.
        ExportUtils.mirrorForRtl(context, arrowView)
    }

    private fun dismissParentDialog() {
        (parentFragment as? COUIBottomSheetDialogFragment)?.dismiss()
    }

    /**
     * Keeps the parent fragment so that the page count can follow mTabNames.
     */
    private class ViewPagerAdapter(activity: FragmentActivity, private val parent: ShareAndExportFragment) :
        FragmentStateAdapter(activity) {

        override fun getItemCount(): Int {
            return parent.mTabNames.size
        }

        override fun createFragment(position: Int): Fragment {
            // Every position gets a new DocumentExportFragment with no arguments.
            return DocumentExportFragment()
        }
    }

    companion object {
        private const val TAG = "ShareAndExportFragment"
    }
}
