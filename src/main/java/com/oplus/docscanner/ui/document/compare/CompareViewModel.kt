/*
 * Keeps the state of the compare screen: the list of pages, the selected page index, and the
 * blocks selected on that page. Selection is identified by bbox equality. handleBlockClick,
 * selectAll and deselectAll change the selected list in place and then post that same list. Copy
 * and export both take the current page's origin image path together with the selected bboxes.
 * Copy passes them to ExtractInfoCacheManager and then the clipboard, and export passes them to
 * SmartExtractionExportHelper. Every LiveData update uses postValue, so observers get the new
 * values later on the main thread, not during the call.
 */
package com.oplus.docscanner.ui.document.compare

import android.content.ClipData
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.clipboard.extractImageUris
import com.oplus.docscanner.common.clipboard.ClipboardHelper
import com.oplus.docscanner.common.utils.ThreadUtils
import com.oplus.docscanner.common.utils.ToastUtil
import com.oplus.docscanner.extract.bean.WVJBBlockClickData
import com.oplus.docscanner.ui.document.cache.ExtractInfoCacheManager
import com.oplus.docscanner.ui.document.extract.export.SmartExtractionExportHelper
import com.oplus.docscanner.ui.document.provider.SydeNiaProvider
import app.log.DocScannerLog
import resources.StringResources
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds the block selection of the page at selectedIndex in pageDataList.
 */
class CompareViewModel : ViewModel() {

    companion object {
        private const val TAG = "CompareViewModel"
    }

    /**
     * 被点击的 block
     */
    val clickedBlock = MutableLiveData<WVJBBlockClickData>()

    /**
     * 当前页面的所有 block 数据
     */
    val blockList = MutableLiveData<List<WVJBBlockClickData>>()

    /**
     * 当前页面的索引
     */
    val selectedIndex = MutableLiveData<Int>()

    /**
     * 当前页面选中的 block 列表
     */
    val selectedBboxes = MutableLiveData<ArrayList<WVJBBlockClickData>>().apply { value = ArrayList() }

    /**
     * 页面数据列表
     */
    var pageDataList: List<ComparePageData> = emptyList()

    /**
     * The selected page. An index past the end of a non-empty list falls back to the last page.
     */
    private val currentPage: ComparePageData
        get() = pageDataList.getOrElse(selectedIndex.value ?: 0) { pageDataList.last() }

    /**
     * 处理块点击
     */
    fun handleBlockClick(block: WVJBBlockClickData) {
        // Lists by bbox: selected and missing are added; unselected and present are removed; other
        // cases leave it.
        val currentList = selectedBboxes.value ?: ArrayList()
        // A selected block whose bbox is not yet listed is added. A selected block that is already
        // listed changes nothing.
        if (block.isSelected && currentList.none { it.bbox == block.bbox }) {
            // selected 状态不一致
            currentList.add(block)
            selectedBboxes.postValue(currentList)
            clickedBlock.postValue(block)
            return
        }

        // When the list is empty, an unselected click changes nothing and only the click is
        // posted.
        if (!block.isSelected && currentList.isNotEmpty()) {
            if (currentList.none { it.bbox == block.bbox }) {
                // 状态不一致，不处理
                clickedBlock.postValue(block)
                return
            }

            // Removes every entry with the same bbox, not just the first.
            currentList.removeAll { it.bbox == block.bbox }
            selectedBboxes.postValue(currentList)
        }

        // Every path through this method posts clickedBlock exactly once.
        clickedBlock.postValue(block)
    }

    /**
     * 处理复制操作
     */
    fun handleCopy(context: Context) {
        // A toast is shown only when nothing is selected. The later early returns only log.
        if (!hasSelection()) {
            ToastUtil.showToastRes(context, StringResources.no_selection_tip)
            return
        }

        if (pageDataList.isEmpty()) {
            DocScannerLog.debug(TAG, "handleCopy pageDataList is empty")
            return
        }

        // Safe to read only after the isEmpty check above.
        val originImagePath = currentPage.originImagePath
        val selectedBboxList = selectedBboxes.value?.map { it.bbox }
        if (selectedBboxList.isNullOrEmpty()) {
            DocScannerLog.debug(TAG, "handleCopy selectedBboxList is null")
            return
        }

        val copyInfo = ExtractInfoCacheManager.lazyInstance.getSelectedContentCopyInfo(
            originImagePath,
            selectedBboxList
        )
        if (copyInfo == null) {
            DocScannerLog.debug(TAG, "handleCopy copyInfo is null")
            return
        }
        // first holds the HTML form of the content and second holds the plain-text form.
        val copyHtmlContent = copyInfo.first
        val copyTextContent = copyInfo.second
        DocScannerLog.debug(TAG, "handleCopy copyHtmlContent: $copyHtmlContent")
        // 提取 HTML 中的图片
        val images = extractImageUris(
            copyHtmlContent,
            context,
            SydeNiaProvider.AUTHORITY_FILE_PROVIDER
        )
        val clipboardHelper = ClipboardHelper(context)
        // The success callback moves its toast to the main thread. A failure is only logged and
        // shows nothing to the user.
        clipboardHelper.copyToClipboard(
            copyHtmlContent,
            copyTextContent,
            images,
            { _: ClipData ->
                // 复制成功
                ThreadUtils.postToMain {
                    ToastUtil.showToastRes(context, StringResources.copy_success)
                }
            },
            { e: Exception ->
                // 复制失败
                DocScannerLog.errorWithCause(
                    TAG,
                    "handleCopy: copy error: ${e.message}",
                    e
                )
            })
    }

    /**
     * 处理导出操作
     */
    fun handleExport(activity: FragmentActivity) {
        if (!hasSelection()) {
            ToastUtil.showToastRes(activity, StringResources.no_selection_tip)
            return
        }

        if (pageDataList.isEmpty()) {
            DocScannerLog.debug(TAG, "handleExport pageDataList is empty")
            return
        }

        val originImagePath = currentPage.originImagePath
        val selectedBboxList = selectedBboxes.value?.map { it.bbox }
        if (selectedBboxList.isNullOrEmpty()) {
            DocScannerLog.debug(TAG, "handleExport selectedBboxList is null")
            return
        }

        // 生成默认文件名
        val timestamp = SimpleDateFormat("yyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val baseFileName = activity.getString(StringResources.export_file_prefix)
        val fileName = "${baseFileName}_$timestamp"

        // 调用导出函数
        SmartExtractionExportHelper.exportSelectedContent(
            activity = activity,
            title = fileName,
            picturePath = originImagePath,
            selectedBboxList = selectedBboxList
        )
    }

    /**
     * 判断当前页是否有选中块
     */
    fun hasSelection(): Boolean {
        // A null list counts as no selection.
        return !selectedBboxes.value.isNullOrEmpty()
    }

    /**
     * 判断是否全选
     */
    fun isAllSelected(): Boolean {
        val currentList = selectedBboxes.value ?: return false
        if (pageDataList.isEmpty()) return false
        val totalBlocks = currentPage.bboxList
        // Only the counts are compared, not which bboxes are selected. For example, 4 blocks on
        // the page and 4 selected entries return true.
        return currentList.size == totalBlocks.size
    }

    /**
     * 全选当前页
     */
    fun selectAll() {
        if (pageDataList.isEmpty()) return

        val totalBlocks = currentPage.bboxList
        val currentSelected = selectedBboxes.value ?: ArrayList()
        val newBlockList = ArrayList<WVJBBlockClickData>()
        totalBlocks.forEach {
            // Keeps the existing selections and adds only the bboxes that are not yet listed. With
            // 3 blocks and 1 already selected, 2 are added and the list holds 3.
            if (currentSelected.none { blockData -> blockData.bbox == it }) {
                currentSelected.add(WVJBBlockClickData(it, 1, true))
            }
            newBlockList.add(WVJBBlockClickData(it, 1, true))
        }
        selectedBboxes.postValue(currentSelected)
        // blockList is rebuilt so that it marks every block of the current page as selected.
        blockList.postValue(newBlockList)
    }

    /**
     * 取消选择当前页
     */
    fun deselectAll() {
        if (pageDataList.isEmpty()) return

        val totalBlocks = currentPage.bboxList

        val currentSelected = selectedBboxes.value ?: ArrayList()
        // Empties the shared list in place, so the posted value is the same instance, now empty.
        currentSelected.clear()
        val newBlockList = ArrayList<WVJBBlockClickData>()
        totalBlocks.forEach {
            newBlockList.add(WVJBBlockClickData(it, 1, false))
        }
        selectedBboxes.postValue(currentSelected)
        // Every block of the current page is republished as unselected, which mirrors selectAll.
        blockList.postValue(newBlockList)
    }
}
