/*
 * Shows shopping results for a bitmap taken from the host activity's intent, as tabs over a
 * ViewPager2 with one grid list per result map. initView reads the bitmap and fold status, chooses
 * the grid span count and inflates the layout. setContent then configures the toolbar, starts
 * ShoppingViewModel.queryShopping, registers LiveData observers and attaches the pager adapter.
 * onLoaded either fills the pages or shows the blank page. GRID_LAYOUT_SPAN_COUNT is shared
 * companion state read whenever a page holder is created, and a fold-status change rewrites it and
 * rebuilds the pager. Destroying the fragment recycles the bitmap and finishes the activity.
 */
package com.coloros.ocrscanner.recognize

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.coloros.ocrscanner.R
import com.coloros.ocrscanner.repository.network.shopping.ShoppingResult
import com.coloros.ocrscanner.shopping.ShoppingAdapter
import com.coloros.ocrscanner.shopping.ShoppingViewModel
import com.coloros.ocrscanner.utils.DeviceUtils
import com.coloros.ocrscanner.utils.LogUtils
import com.oplus.scanner.common.utils.ToastUtils
import com.coloros.ocrscanner.widget.BlankPage
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.panel.d_2
import com.garberex.appcompat.tablayout.COUITabLayout
import com.garberex.appcompat.tablayout.c_2
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.responsiveui.config.UIConfig

class ImgShoppingResultPanelFragment : COUIPanelFragment() {
    private var mShoppingViewModel: ShoppingViewModel? = null
    private var mShoppingResult: ShoppingResult? = null
    private var mBitmap: Bitmap? = null
    /**
     * Last fold status seen. onConfigurationChanged compares against it to decide whether to
     * rebuild.
     */
    private var mStatus = UIConfig.Status.UNKNOWN

    companion object {
        private const val TAG = "ImgShoppingResultPanelFragment"

        /**
         * Lives in the companion, so all instances share it. It is 0 until initView runs, and it
         * must be set before the pager creates holders.
         */
        private var GRID_LAYOUT_SPAN_COUNT = 0

        private const val SPAN_UNFOLD = 3
        private const val SPAN_FOLD = 2
    }

    override fun initView(view: View?) {
        // When the fragment is detached, nothing is initialised and no content is added.
        val ctx = activity ?: return
        mStatus = DeviceUtils.DisplayHelper.getUIStatus(ctx)
        mShoppingViewModel = ViewModelProvider(this).get(ShoppingViewModel::class.java)
        val intent = ctx.intent
        mBitmap = getBitmap(intent)
        // Example: FOLD gives 2 columns. Any other status, including UNKNOWN, gives 3.
        GRID_LAYOUT_SPAN_COUNT = if (mStatus == UIConfig.Status.FOLD) {
            SPAN_FOLD
        } else {
            SPAN_UNFOLD
        }

        val root = LayoutInflater.from(ctx).inflate(R.layout.alert_img_shopping_result, null, false)
        setContent(root)
    }

    /**
     * Adds the inflated layout to contentView before looking views up. The later findViewById
     * calls on contentView depend on this.
     */
    private fun setContent(panels: View) {
        (contentView as? ViewGroup)?.addView(panels)

        val toolbar = panels.findViewById<COUIToolbar>(R.id.toolbar_shopping_result)
        if (toolbar != null) {
            toolbar.title = toolbar.context.resources.getString(R.string.title_img_shop)
            toolbar.setIsTitleCenterStyle(true)

            // The confirm item stays in the menu but has no icon and is disabled, so only cancel
            // responds.
            val menuItem: MenuItem = toolbar.menu.findItem(R.id.menu_confirm)
            menuItem.icon = null
            menuItem.isEnabled = false

            toolbar.menu.findItem(R.id.menu_cancel).setOnMenuItemClickListener {
                // Dismisses the parent only when it is a d_2. Returning true marks the click as
                // consumed.
                val parent = parentFragment as? d_2
                parent?.dismiss()
                true
            }
        }

        // INVISIBLE hides the drag handle but keeps its layout space.
        dragView?.visibility = View.INVISIBLE

        // A missing bitmap skips the query silently, while a recycled one only shows a toast.
        mBitmap?.run {
            if (!isRecycled) {
                mShoppingViewModel?.queryShopping(this)
            } else {
                LogUtils.debug(TAG, "onCreate bitmap is bad, finish!")
                ToastUtils.showToast(activity, com.coloros.ocrscanner.R.string.unknown_error)
            }
        }
        // Observers are attached after the query starts. LiveData still delivers the latest value
        // once the owner is active.
        addObserver()

        setShoppingContent()
    }

    private fun setShoppingContent() {
        // Each call installs a fresh adapter, so existing page holders are dropped and rebuilt
        // with the current span count.
        contentView.findViewById<ViewPager2>(R.id.viewpager).adapter = ResultPagerAdapter()
        c_2(
            contentView.findViewById<COUITabLayout>(R.id.tabLayout),
            contentView.findViewById<ViewPager2>(R.id.viewpager)
        ) { tab, position ->
            mShoppingResult?.let { aggregation ->
                if (aggregation.groups.size > position) {
                    // supplierId is passed to tab.w only when it is non-zero. Positions at or
                    // beyond groups.size are skipped as well.
                    val titleRes = aggregation.groups[position].supplierId
                    if (titleRes != 0) {
                        tab.w(titleRes)
                    }
                }
            }
        }.a()
    }

    inner class ResultPagerAdapter : RecyclerView.Adapter<PageViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            val layout = LayoutInflater.from(parent.context).inflate(R.layout.viewpager_shopping, parent, false)
            val viewHolder = PageViewHolder(layout)

            // The span count is read once per holder. Holders created earlier keep their old
            // column count.
            val layoutManager = GridLayoutManager(parent.context, GRID_LAYOUT_SPAN_COUNT)
            layoutManager.spanSizeLookup = ResultSpanSizeLookup(viewHolder, layoutManager)
            viewHolder.recyclerView.layoutManager = layoutManager

            // Any callback from ShoppingAdapter finishes the host activity.
            val adapter = ShoppingAdapter(parent.context, false) {
                finishIfAlive(this@ImgShoppingResultPanelFragment)
            }
            viewHolder.recyclerView.adapter = adapter
            return viewHolder
        }

        override fun onBindViewHolder(holder: PageViewHolder, page: Int) {
            // Tags the list with its page index.
            holder.recyclerView.setTag(page)
            // page is always below resultMaps.size because getItemCount returns that size. Nothing
            // is bound before a result is stored.
            mShoppingResult?.let {
                (holder.recyclerView.adapter as ShoppingAdapter).setData(it.resultMaps[page])
                holder.recyclerView.adapter!!.notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int {
            // The pager stays empty until onLoaded stores a result.
            return mShoppingResult?.resultMaps?.size ?: 0
        }

        inner class ResultSpanSizeLookup internal constructor(
            private val holder: PageViewHolder,
            private val manager: GridLayoutManager
        ) : GridLayoutManager.SpanSizeLookup() {
            // Items of view type 1 fill the whole row
            override fun getSpanSize(position: Int): Int {
                // Example: with spanCount 3, a view type 1 item takes all 3 columns, and other
                // items take 1, giving three per row. Without an adapter the span is 1.
                return holder.recyclerView.adapter?.let {
                    if (it.getItemViewType(position) == 1) {
                        manager.spanCount
                    } else {
                        1
                    }
                } ?: 1
            }
        }
    }

    class PageViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        val recyclerView: COUIRecyclerView = itemView.findViewById(R.id.recycler_view)
    }

    private fun getBitmap(intent: Intent): Bitmap? {
        return try {
            // A "bitmap" extra of another type throws ClassCastException and yields null, so no
            // query runs.
            intent.getParcelableExtra<Bitmap>("bitmap")
        } catch (e: ClassCastException) {
            LogUtils.error(TAG, "getBitmap err:" + e.message)
            null
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val ctx = activity ?: return
        val status = DeviceUtils.DisplayHelper.getUIStatus(ctx)
        // Only a fold status change rebuilds the pager. Example: FOLD to UNFOLD sets 3 columns and
        // installs a new adapter, which rebinds the kept mShoppingResult.
        if (mStatus != status) {
            GRID_LAYOUT_SPAN_COUNT = if (status == UIConfig.Status.FOLD) {
                SPAN_FOLD
            } else {
                SPAN_UNFOLD
            }
            setShoppingContent()
            mStatus = status
        }
    }

    private fun addObserver() {
        val activity = activity ?: return
        // Observed with the activity as lifecycle owner, which is why removeObserve removes
        // observers by that same owner.
        mShoppingViewModel?.resultLiveData?.observe(activity) { shoppingResult ->
            onLoaded(shoppingResult)
        }
        mShoppingViewModel?.needLoadingLiveData?.observe(activity) { needLoading ->
            if (needLoading) {
                contentView.findViewById<ViewPager2>(R.id.viewpager).visibility = View.GONE
                contentView.findViewById<COUITabLayout>(R.id.tabLayout).visibility = View.GONE
                contentView.findViewById<LinearLayout>(R.id.loading_view)?.visibility = View.VISIBLE
                contentView.findViewById<BlankPage>(R.id.blank_page)?.visibility = View.GONE
            }
        }
    }

    private fun onLoaded(shoppingResult: ShoppingResult) {
        // Both resultMaps and groups must be non-empty. Otherwise the new result is not stored and
        // any earlier mShoppingResult stays.
        if (shoppingResult.resultMaps.isNotEmpty() && shoppingResult.groups.isNotEmpty()) {
            mShoppingResult = shoppingResult
            contentView.findViewById<COUITabLayout>(R.id.tabLayout).visibility = View.VISIBLE
            contentView.findViewById<ViewPager2>(R.id.viewpager).visibility = View.VISIBLE
            contentView.findViewById<LinearLayout>(R.id.loading_view).visibility = View.GONE
            contentView.findViewById<BlankPage>(R.id.blank_page).visibility = View.GONE
            // Any exception while refreshing is logged and finishes the activity.
            runCatching {
                // Jumps to the first page without animation before the data refresh.
                contentView.findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(0, false)
                contentView.findViewById<ViewPager2>(R.id.viewpager).adapter?.notifyDataSetChanged()
                contentView.findViewById<COUITabLayout>(R.id.tabLayout).setTabMode(1)
                contentView.findViewById<COUITabLayout>(R.id.tabLayout).requestLayout()
            }.onFailure {
                LogUtils.error(TAG, "notifyDataSetChanged exception:  $it")
                activity?.finish()
            }
        } else {
            LogUtils.debug(TAG, "shoppingResult is isEmpty")

            contentView.findViewById<ViewPager2>(R.id.viewpager).visibility = View.GONE
            contentView.findViewById<COUITabLayout>(R.id.tabLayout).visibility = View.GONE

            // resultCount is handed to BlankPage along with the no-product message.
            handleError(shoppingResult.resultCount)
        }
    }

    private fun handleError(result: Int) {
        contentView.findViewById<LinearLayout>(R.id.loading_view).visibility = View.GONE
        contentView.findViewById<BlankPage>(R.id.blank_page).visibility = View.VISIBLE
        contentView.findViewById<BlankPage>(R.id.blank_page).updateNetworkState(
            result, R.string.shopping_no_product
        )
    }

    private fun removeObserve() {
        val activity = activity ?: return
        mShoppingViewModel?.resultLiveData?.removeObservers(activity)
        mShoppingViewModel?.needLoadingLiveData?.removeObservers(activity)
    }

    override fun onDestroy() {
        // Observers are removed while activity is still available, since removeObserve returns
        // early without it.
        removeObserve()
        super.onDestroy()
        // Recycles only an unrecycled bitmap. After this the bitmap cannot be drawn.
        mBitmap?.takeIf { !it.isRecycled }?.run {
            recycle()
            mBitmap = null
        }
        val activity = activity ?: return
        // Destroying the panel also closes the screen, unless the activity is already destroyed.
        if (!activity.isDestroyed) {
            activity.finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun finishIfAlive(parent: ImgShoppingResultPanelFragment) {
        val activity = parent.activity
        if (activity != null && !activity.isDestroyed) {
            activity.finish()
        }
    }
}
