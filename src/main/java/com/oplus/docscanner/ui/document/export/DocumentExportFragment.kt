/*
 * Shows the export choices for a scanned document as a list of rows: PDF, picture, Word, PPT and a
 * large-picture row that stays hidden. Each tap is forwarded as a ClickType to the listener that
 * onViewCreated reads from ExportHelper. onViewCreated runs initView, which finds and fills the
 * rows, and then wires the click handlers and the scroll listener, because both of those steps act
 * on the views that initView stores. A scroll hint is shown while the list holds more than fits
 * and is hidden at the bottom; it is decided again after first layout, on each scroll and after
 * configuration changes.
 */
package com.oplus.docscanner.ui.document.export

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import appcontext.AppContextHolder
import com.garberex.appcompat.scrollview.COUIScrollView
import com.oplus.docscanner.common.utils.PackageUtils
import app.ui.compat.CompatResources
import docscanner.R
import app.resources3.DrawableIds

/**
 * 导出功能的弹窗Fragment
 */
class DocumentExportFragment : Fragment() {

    /**
     * Row views found in initView; each stays null if the inflated layout lacks its id, and every
     * later use is null-safe.
     */
    private var pdfExportItem: View? = null
    private var wordExportItem: View? = null
    private var pptExportItem: View? = null
    private var pictureExportItem: View? = null
    private var largePictureExportItem: View? = null
    private var scrollHint: View? = null
    /**
     * Set in onViewCreated and cleared in onDestroyView; handlers call it through ?. so a tap
     * while it is null is dropped.
     */
    private var exportListener: ClickTypeListener? = null

    /**
     * The only scroll container whose heights and scroll position drive the hint's visibility.
     */
    private var scrollView: COUIScrollView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_document_export, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        exportListener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Handlers read this field at tap time, so it is assigned before the rows become
        // clickable.
        exportListener = ExportHelper.clickListener
        initView(view)
        bindClickListeners()
        bindScrollListener()
    }

    /**
     * 绑定导出的点击事件。
     */
    private fun bindClickListeners() {
        pdfExportItem?.setOnClickListener(::onPdfClick)
        wordExportItem?.setOnClickListener(::onWordClick)
        pptExportItem?.setOnClickListener(::onPptClick)
        pictureExportItem?.setOnClickListener(::onPictureClick)
        largePictureExportItem?.setOnClickListener(::onLargePictureClick)
    }

    private fun onPdfClick(view: View) {
        exportListener?.onClick(ClickType.Export2PDF)
    }

    private fun onWordClick(view: View) {
        exportListener?.onClick(ClickType.Export2Word)
    }

    private fun onPptClick(view: View) {
        exportListener?.onClick(ClickType.Export2PPT)
    }

    private fun onPictureClick(view: View) {
        exportListener?.onClick(ClickType.Export2Picture)
    }

    private fun onLargePictureClick(view: View) {
        exportListener?.onClick(ClickType.Export2LargePicture)
    }

    /**
     * 更新滚动提示视图的可见性。
     */
    private fun updateScrollHint() {
        // Compares heights only, not scroll position: with content 900 and container 600 the hint
        // becomes VISIBLE even if the list sits at the bottom. A missing view or child leaves the
        // hint unchanged.
        val scrollView = scrollView ?: return
        val child = scrollView.getChildAt(0) ?: return
        val containerHeight = scrollView.height
        val contentHeight = child.height

        if (contentHeight > containerHeight) {
            scrollHint?.visibility = View.VISIBLE
        } else {
            scrollHint?.visibility = View.INVISIBLE
        }
    }

    private fun bindScrollListener() {
        // Every scroll event rechecks whether the bottom is reached; the listener's arguments are
        // passed on but not used for the decision.
        scrollView?.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY)
        }
    }

    private fun onScrollChanged(
        v: View,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int,
    ) {
        // Uses the field rather than v; e.g. scrollY 300 plus height 600 against content 900
        // counts as bottom, so the hint is hidden.
        if (isScrolledToBottom(scrollView)) {
            scrollHint?.visibility = View.INVISIBLE
        } else {
            scrollHint?.visibility = View.VISIBLE
        }
    }

    /**
     * 填充操作为导出列表Item的视图
     *
     * @param view 要填充的View
     * @param titleResId 标题的资源Id
     * @param iconResId 图标的资源Id
     * @param arrowResId 箭头图标的资源Id
     * @param isShowDivider 是否显示分割线
     * @param visibility 整个Item的可见性
     */
    private fun bindExportItem(
        view: View?,
        @StringRes titleResId: Int,
        @DrawableRes iconResId: Int,
        @DrawableRes arrowResId: Int,
        isShowDivider: Boolean,
        visibility: Int = View.VISIBLE,
    ) {
        // Each part lookup is null-safe on its own, so a row missing a title, icon, arrow or
        // divider only skips that part.
        view?.findViewById<TextView>(R.id.title)?.text = getString(titleResId)
        view?.findViewById<ImageView>(R.id.icon)?.setImageResource(iconResId)
        view?.findViewById<ImageView>(R.id.arrow)?.apply {
            setImageResource(arrowResId)
            // The arrow image is flipped under right-to-left layout so that it points in the
            // reading direction.
            ExportUtils.mirrorForRtl(this@DocumentExportFragment.context, this)
        }
        view?.findViewById<View>(R.id.divider)?.isVisible = isShowDivider
        // Applied last, so a GONE row is still filled but takes no space.
        view?.visibility = visibility
    }

    /**
     * 初始化View
     */
    private fun initView(view: View) {
        pdfExportItem = view.findViewById(R.id.item_export_pdf)
        pictureExportItem = view.findViewById(R.id.item_export_picture)
        wordExportItem = view.findViewById(R.id.item_export_word)
        pptExportItem = view.findViewById(R.id.item_export_ppt)
        largePictureExportItem = view.findViewById(R.id.item_export_large_picture)
        // This row is never passed to bindExportItem, so its title and icon are not set here; only
        // its background is.
        largePictureExportItem?.visibility = View.GONE

        scrollHint = view.findViewById(R.id.scroll_hint)
        scrollView = view.findViewById(R.id.scroll_view)
        // If layout has already finished with none pending, the hint is decided now from whether
        // the view can scroll either way; otherwise the decision waits for the next layout pass.
        scrollView?.let { sv ->
            if (sv.isLaidOut && !sv.isLayoutRequested) {
                val canScrollUp = scrollView?.canScrollVertically(-1) == true
                val canScrollDown = scrollView?.canScrollVertically(1) == true
                scrollHint?.visibility = if (canScrollUp || canScrollDown) View.VISIBLE else View.INVISIBLE
            } else {
                sv.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        // Removing itself first makes this a one-shot check; later size changes
                        // are handled by onConfigurationChanged and scroll events.
                        view.removeOnLayoutChangeListener(this)
                        val canScrollUp = scrollView?.canScrollVertically(-1) == true
                        val canScrollDown = scrollView?.canScrollVertically(1) == true
                        scrollHint?.visibility = if (canScrollUp || canScrollDown) View.VISIBLE else View.INVISIBLE
                    }
                })
            }
        }

        context?.let {
            largePictureExportItem?.background = CompatResources.getDrawable(it, R.drawable.placeholder)
        }

        // When PackageUtils.isExport is true, the Word and PPT rows are GONE; the PDF and picture
        // rows are always visible.
        val isExport = PackageUtils.isExport(AppContextHolder.getAppContext())
        bindExportItem(pdfExportItem, R.string.export_category_pdf, R.drawable.ic_doc_export2pdf, DrawableIds.item_arrow, true)
        bindExportItem(pictureExportItem, R.string.export_category_picture, R.drawable.ic_export2picture, DrawableIds.item_arrow, true)
        bindExportItem(wordExportItem, R.string.export_category_word, R.drawable.ic_doc_export2word, DrawableIds.item_arrow, true, if (isExport) View.GONE else View.VISIBLE)
        // PPT is the last row, so it alone is bound without a divider.
        bindExportItem(pptExportItem, R.string.export_category_ppt, R.drawable.ic_doc_export2ppt, DrawableIds.item_arrow, false, if (isExport) View.GONE else View.VISIBLE)
    }

    /**
     * 判断滚动视图是否滚动到底部
     * @param scrollView 要检查的滚动视图
     * @return true表示已滚动到底部，false表示未到底部
     */
    fun isScrolledToBottom(scrollView: ScrollView?): Boolean {
        // A null view or one without children counts as not at bottom, which makes onScrollChanged
        // show the hint.
        if (scrollView == null || scrollView.childCount == 0) {
            return false // 视图无效时返回未到底部
        }
        // 1. 获取内容总高度
        val contentHeight = scrollView.getChildAt(0).height
        // 2. 获取滚动视图可视区域高度
        val viewHeight = scrollView.height
        // 3. 获取当前滚动位置（顶部的y坐标）
        val scrollY = scrollView.scrollY
        // 4. 判断：滚动位置 + 可视高度 >= 内容总高度 → 已到底部
        return scrollY + viewHeight >= contentHeight
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Queued with post instead of run at once, so the heights are read after the callback has
        // returned rather than during it.
        scrollView?.post {
            updateScrollHint()
        }
    }
}
