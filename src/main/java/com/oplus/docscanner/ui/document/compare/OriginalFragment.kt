/*
 * Shows the selected page's compare image in a scalable image view and draws block masks over it,
 * driven by the activity-scoped CompareViewModel. initData picks the page and starts a Glide
 * bitmap load into BitmapTarget. Once the bitmap is set, the target checks the view until its
 * drawable rect has a size, sets imageReady and replays queued masks. The clickedBlock and
 * blockList observers draw masks at once when the image is ready, and otherwise park them in
 * pendingMaskData or pendingMaskList. Clearing the load resets readiness and drops queued masks.
 */
package com.oplus.docscanner.ui.document.compare

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import app.log.DocScannerLog
import res.DimenResources
import res.IdRes
import res.LayoutRes
import app.ui.base.BaseVMFragment
import appcontext.AppContextHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.oplus.docscanner.extract.bean.WVJBBlockClickData
import com.oplus.docscanner.ui.document.compare.topanim.MyScaleImageView
import scanner.mask.BlockMaskData

/**
 * 顶部文档的图片展示 fragment
 *
 */
class OriginalFragment : BaseVMFragment() {
    /**
     * Scoped to the activity, so selection, page list and block LiveData are shared with anything
     * else in that activity using CompareViewModel.
     */
    private val viewModel by activityViewModels<CompareViewModel>()

    private var imageView: MyScaleImageView? = null
    private var rootLayout: ConstraintLayout? = null
    /**
     * True only after the loaded bitmap's drawable rect has a positive width and height; the
     * observers check it to choose between drawing now and queuing.
     */
    private var imageReady = false
    /**
     * Holds only the latest click that arrived before the image was ready; a newer click
     * overwrites it.
     */
    private var pendingMaskData: BlockMaskData? = null
    /**
     * Latest batch received before the image was ready; when present it is replayed instead of the
     * view model's selected boxes.
     */
    private var pendingMaskList: List<BlockMaskData>? = null
    /**
     * Kept so onDestroyView can clear the Glide request, which is bound to the application context
     * rather than this fragment's lifecycle.
     */
    private var bitmapTarget: BitmapTarget? = null

    /**
     * Glide target that puts the bitmap into the view and then decides when masks may be drawn; it
     * holds the fragment to reach its pending state.
     */
    private class BitmapTarget(
        private val view: MyScaleImageView,
        private val fragment: OriginalFragment,
    ) : CustomTarget<Bitmap>() {

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            view.setImageBitmap(resource)
            // The check is posted rather than run inline, so it happens after the view has handled
            // the new bitmap.
            scheduleMaskProcessing()
        }

        override fun onLoadCleared(placeholder: Drawable?) {
            // A cleared load means no bitmap is shown, so readiness and any queued masks are
            // dropped.
            resetPendingStateOf(fragment)
        }

        private fun scheduleMaskProcessing() {
            view.post { checkImageReady(view, fragment) }
        }

        companion object {
            private fun checkImageReady(
                imageView: MyScaleImageView,
                fragment: OriginalFragment,
            ) {
                if (imageView.mDrawableRect.width() > 0 &&
                    imageView.mDrawableRect.height() > 0
                ) {
                    setImageReady(fragment, true)
                    DocScannerLog.debug(TAG, "Image ready, processing pending masks")
                    triggerPendingMasks(fragment)
                } else {
                    // An empty rect gets exactly one more check 100 ms later.
                    imageView.postDelayed({
                        checkImageReadyAfterDelay(imageView, fragment)
                    }, 100)
                }
            }

            /**
             * This is the last attempt: nothing reschedules it, so if the rect is still empty,
             * imageReady stays false and later masks keep being queued.
             */
            private fun checkImageReadyAfterDelay(
                imageView: MyScaleImageView,
                fragment: OriginalFragment,
            ) {
                if (imageView.mDrawableRect.width() > 0 &&
                    imageView.mDrawableRect.height() > 0
                ) {
                    setImageReady(fragment, true)
                    DocScannerLog.debug(TAG, "Image ready after delay, processing pending masks")
                    triggerPendingMasks(fragment)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return LayoutRes.fragmentOriginal
    }

    override fun shouldHandleInsets(): Boolean = false

    override fun initView(view: View) {
        rootLayout = view.findViewById(IdRes.rootLayout)
        imageView = view.findViewById<MyScaleImageView>(IdRes.scaleImageView)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // A null selection falls back to page 0, and an index past the end uses the last page. For
        // example, index 5 with 3 pages shows page 2. An empty list returns without loading.
        val currentIdx = viewModel.selectedIndex.value ?: 0
        val pages = viewModel.pageDataList
        val page = (if (currentIdx < pages.size) pages[currentIdx] else pages.lastOrNull()) ?: return
        val url = page.compareImagePath

        val view = imageView ?: return

        view.setMinMargin(resources.getDimensionPixelOffset(DimenResources.imageMinMargin))
        loadCompareImage(view, url)
    }

    @SuppressLint("CheckResult")
    private fun loadCompareImage(view: MyScaleImageView, url: String) {
        // Reset before each load so masks queued for an earlier image are not replayed onto the
        // new one, and readiness is computed again.
        resetPendingState()

        bitmapTarget = Glide.with(AppContextHolder.getAppContext())
            .asBitmap()
            .load(url)
            .into(BitmapTarget(view, this))
    }

    override fun onDestroyView() {
        // Clearing the target ends the request and gives Glide the chance to call onLoadCleared,
        // which resets the pending state.
        bitmapTarget?.let { Glide.with(AppContextHolder.getAppContext()).clear(it) }
        bitmapTarget = null
        super.onDestroyView()
    }

    override fun setupListeners() {
        viewModel.clickedBlock.observe(viewLifecycleOwner) { wvjbBlockClickData ->
            DocScannerLog.debug(
                TAG,
                "bboxLiveData.observe ${wvjbBlockClickData.bbox} " +
                    "${wvjbBlockClickData.isSelected}" +
                    ", isImageReady: $imageReady",
            )

            // fromBlockClick yields null for a bbox it cannot turn into a mask; that case is
            // logged instead of drawn.
            val blockMaskData = BlockMaskData.fromBlockClick(wvjbBlockClickData)
            if (blockMaskData != null) {
                if (imageReady && imageView != null) {
                    imageView?.addMask(blockMaskData, true)
                    DocScannerLog.debug(TAG, "addMask immediately, image is ready")
                } else {
                    pendingMaskData = blockMaskData
                    DocScannerLog.debug(TAG, "addMask to pendingMaskData")
                }
            } else {
                DocScannerLog.error(
                    TAG,
                    "startObserve error, invalid bbox format: ${wvjbBlockClickData.bbox}",
                )
            }
        }

        viewModel.blockList.observe(viewLifecycleOwner) { dataList ->
            DocScannerLog.debug(
                TAG,
                "selectAllOrUnSelectedBlockListLiveData.observe " +
                    "$dataList, isImageReady: $imageReady",
            )
            val allMaskList = BlockMaskData.fromBlockClickList(dataList)
            // An empty list is ignored in both states, so it neither reaches setMasks nor replaces
            // a queued batch.
            if (allMaskList.isNotEmpty()) {
                if (imageReady && imageView != null) {
                    // 图片已准备好,直接添加所有遮罩
                    imageView?.setMasks(allMaskList, true)
                    DocScannerLog.debug(TAG, "addMask batch immediately, image is ready")
                } else {
                    // 图片未准备好,保存到 pending 列表
                    pendingMaskList = allMaskList
                    DocScannerLog.debug(
                        TAG,
                        "addMask batch to pending, will process when image ready",
                    )
                }
            }
        }
    }

    /**
     * 处理 pending 的遮罩数据（图片加载完成后调用）
     */
    private fun processPendingMasks() {
        // Guard for calls made before the image is measurable; readiness is normally set just
        // before this runs.
        if (!imageReady || imageView == null) return
        DocScannerLog.debug(TAG, "processPendingMasks pendingAllMaskList:${pendingMaskList?.size}")
        // 优先处理批量数据
        val batchData = pendingMaskList
        // With no queued batch, the view model's current selected boxes are drawn instead, each
        // marked selected; a null value gives no masks.
        if (batchData == null) {
            val blockListData = viewModel.selectedBboxes.value.let { blockListData ->
                if (blockListData != null) {
                    BlockMaskData.fromBlockClickList(blockListData).also {
                        it.forEach { info -> info.isSelected = true }
                    }
                } else {
                    emptyList()
                }
            }

            if (blockListData.isNotEmpty()) {
                imageView?.setMasks(blockListData, false)
            }
        } else if (batchData.isNotEmpty()) {
            imageView?.setMasks(batchData, false)
            pendingMaskList = null
            DocScannerLog.debug(
                TAG,
                "Processed pending batch mask list with ${batchData.size} items",
            )
        }
        // The single queued click is applied after any batch, then cleared so it is not drawn
        // twice.
        pendingMaskData?.let {
            imageView?.addMask(it, true)
            pendingMaskData = null
        }
    }

    /**
     * 重置 pending 状态
     */
    private fun resetPendingState() {
        imageReady = false
        pendingMaskData = null
        pendingMaskList = null
    }

    companion object {
        private const val TAG = "OriginalFragment"

        /**
         * These helpers are the route by which BitmapTarget's companion functions change the
         * fragment's private readiness and pending state.
         */
        private fun triggerPendingMasks(fragment: OriginalFragment) {
            fragment.processPendingMasks()
        }

        private fun resetPendingStateOf(fragment: OriginalFragment) {
            fragment.resetPendingState()
        }

        private fun setImageReady(fragment: OriginalFragment, ready: Boolean) {
            fragment.imageReady = ready
        }
    }
}
