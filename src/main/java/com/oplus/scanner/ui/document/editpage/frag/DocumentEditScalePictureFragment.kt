/*
 * Shows the document's pages as cards in a horizontal pager while in scale mode, and keeps the
 * pager's selection in step with an activity-scoped view model. onCreateView inflates the layout,
 * then onViewCreated builds the adapter, sets up the page transformer and change callback, and
 * jumps to the position already stored in the view model. Page changes flow back into the view
 * model, while notifyPagesChanged lets outside code refresh the cards from the data manager's
 * visible items. setAdapterListener has to be called before the view is created, because the
 * listener is only handed to the adapter inside initViewPager.
 */
package com.oplus.scanner.ui.document.editpage.frag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.garberex.appcompat.viewpager.COUIViewPager2
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.ui.document.editpage.adapter.DocumentEditScalePreviewAdapter
import com.oplus.docscanner.ui.document.editpage.manager.CardPageTransformer
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.docscanner.ui.document.editpage.viewmodel.DocumentEditViewModel
import document.Ids
import document.Layouts

/** 缩放模式下的图片区域 */
class DocumentEditScalePictureFragment : Fragment() {

    private var adapterListener: DocumentEditScalePreviewAdapter.OnItemClickListener? = null
    /**
     * Scoped to the activity, so other fragments of the same activity see the same selected
     * position.
     */
    private val editViewModel: DocumentEditViewModel by lazy {
        ViewModelProvider(requireActivity())[DocumentEditViewModel::class.java]
    }
    private val documentEditDataManager: DocumentEditDataManager by lazy {
        DocumentEditDataManager.getInstance()
    }
    private var viewPager: COUIViewPager2? = null
    private var previewAdapter: DocumentEditScalePreviewAdapter? = null
    /**
     * Last page this fragment saw selected; it starts at -1, so the first onPageSelected refreshes
     * no previous page.
     */
    private var currentPosition: Int = -1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(Layouts.document_edit_scale_picture, container, false)
        viewPager = root.findViewById(Ids.view_pager)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        previewAdapter = null
        viewPager?.adapter = null
        viewPager = null
        adapterListener = null
        previewAdapter?.setOnItemClickListener(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewPager()
        // Restores the stored selection without animation; if the live data holds no value yet,
        // the pager stays on its first page.
        editViewModel.selectedPositionLiveData.value?.let {
            LogUtils2.logDebug("DocumentEditPictureFragment", "onViewCreated, position:$it")
            viewPager?.setCurrentItem(it, false)
        }
    }

    private fun initViewPager() {
        previewAdapter = DocumentEditScalePreviewAdapter(lifecycleScope)
        previewAdapter?.setOnItemClickListener(adapterListener)
        viewPager?.let {
            it.getChildAt(0).isNestedScrollingEnabled = false
            // Keeps one page on each side of the current one laid out, so the neighbouring cards
            // exist for the transformer to place.
            it.offscreenPageLimit = 1
            it.adapter = previewAdapter
            val pageTransformer = CardPageTransformer().apply {
                setTranslationEffect(false)
            }
            it.setPageTransformer(pageTransformer)
            it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    LogUtils2.logDebug("DocumentEditPictureFragment", "initViewpager, onPageSelected:$position")
                    previewAdapter?.apply {
                        // Example: moving from page 2 to page 3 refreshes item 2 so it can redraw
                        // as no longer current, then currentPosition becomes 3; the range check
                        // skips the refresh when the old value is -1 or lies past the end after
                        // items were removed.
                        if (currentPosition != position) {
                            if (currentPosition in 0 until itemCount) {
                                notifyItemChanged(currentPosition)
                            }
                            currentPosition = position
                        }
                    }
                    // Runs even when the position has not changed, so the view model always gets
                    // the latest selection.
                    editViewModel.setSelectedPosition(position)
                }
            })
        }
    }

    fun notifyPagesChanged() {
        // Refreshes from index 0 across as many items as the data manager now reports visible;
        // adapter items beyond that count are not refreshed.
        previewAdapter?.notifyItemRangeChanged(0, documentEditDataManager.getVisibleItems().size)
    }

    fun setAdapterListener(listener: DocumentEditScalePreviewAdapter.OnItemClickListener) {
        this.adapterListener = listener
    }
}
