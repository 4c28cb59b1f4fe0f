package com.oplus.scanner.ui.document.editpage.frag

import androidx.fragment.app.Fragment
import com.oplus.scanner.common.utils.ToastUtils
import res.StringRes

class DocumentEditPictureFragment : Fragment() {

    private fun notifyPositionDeleted(position: Int, isFromApp: Boolean) {
        // Later items shift down one, so rebind from the deleted position to the end; e.g. 5 items
        // left, position 2 rebinds 3 items.
        previewAdapter?.notifyItemRangeChanged(position,
            documentEditDataManager.getDisplayItems().size - position)

        // Step back one page when the deletion came from the app or removed the last page
        val isLastItem = position >= 1 && position == documentEditDataManager.getDisplayItems().size - 1
        val selectIndex = if (!isFromApp && !isLastItem) position else position - 1
        viewPager?.m(selectIndex, false)
        // Posted so the relayout runs after this call returns, once the new selection has been
        // applied.
        viewPager?.post { relayoutPager() }
        editViewModel.o(selectIndex)

        // Only deletions from the app close the screen when no pages remain; user deletions leave
        // it open.
        if (isFromApp && documentEditDataManager.getDisplayItems().size == 0) {
            activity?.finish()
        }
        documentEditDataManager.notifyEditDataChanged(currentEditDataId)
    }

    private fun relayoutPager() {
        viewPager?.requestLayout()
        viewPager?.k()
    }

    private suspend fun removeItemAndNotify(index: Int, currentEditDataId: String) {
        // Reload the list before notifying, so the adapter reads the updated data.
        documentEditDataManager.initEditFiles(!isFromSelf && !isExportPdf)
        previewAdapter?.notifyItemRemoved(index)
        documentEditDataManager.notifyEditDataChanged(currentEditDataId)
    }

    private suspend fun insertItemsAndNotify(count: Int, currentEditDataId: String) {
        documentEditDataManager.initEditFiles(!isFromSelf && !isExportPdf)
        previewAdapter?.let {
            val itemCount: Int =
                documentEditDataManager.editFileDataList.size
            // New items are appended, so the range starts at the new size minus count; e.g. 7
            // items after adding 2 starts at 5.
            it.notifyItemRangeInserted(itemCount - count, count)
        }
        documentEditDataManager.notifyEditDataChanged(currentEditDataId)
    }

    private suspend fun moveItemAndNotify(fromPos: Int, toPos: Int, currentEditDataId: String) {
        documentEditDataManager.initEditFiles(!isFromSelf && !isExportPdf)
        previewAdapter?.notifyItemMoved(fromPos, toPos)
        documentEditDataManager.notifyEditDataChanged(currentEditDataId)
    }

    private suspend fun checkPaperRestoreStatusBody(isSuccess: Boolean, isNetworkError: Boolean) {
        if (!isSuccess) {
            context?.let {
                ToastUtils.showToast(
                    it, it.getString(if (isNetworkError) {
                        StringRes.networkErrorTip
                    } else {
                        StringRes.restoreFailedTip
                    })
                )
            }
        } else {
            postFileChanged()
        }
    }
}
