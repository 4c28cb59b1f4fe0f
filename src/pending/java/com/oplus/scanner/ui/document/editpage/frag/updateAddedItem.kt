/*
 * Refreshes the preview after an item is added at addPosition, then scrolls the pager there on a
 * later main-loop pass and syncs the current edit data.
 */
package com.oplus.scanner.ui.document.editpage.frag

import android.graphics.Bitmap
import com.oplus.scanner.common.utils.LogUtils2

/**
 * preBitmap 为空时不刷新条目。
 */
private fun DocumentEditPictureFragment.updateAddedItem(
    addPosition: Int,
    preBitmap: Bitmap?
) {
    LogUtils2.logDebug("DocumentEditPictureFragment", "start update item addPosition=$addPosition")
    if (preBitmap == null) return
    // The last item needs only one rebind; otherwise every item from addPosition to the end
    // shifts, so size 5 with position 2 rebinds 3 items (2 to 4).
    if (addPosition == getDocumentEditDataManager().getDataList().size - 1) {
        getPreviewAdapter()?.notifyItemChanged(addPosition)
    } else {
        getPreviewAdapter()?.notifyItemRangeChanged(
            addPosition,
            getDocumentEditDataManager().getDataList().size - addPosition
        )
    }
    // Posting runs the jump after the current pass rather than in the middle of the notifications.
    getViewPager()?.post { scrollToAddedItem(addPosition) }
    getDocumentEditDataManager().syncEditData(getCurrentEditDataId())

    LogUtils2.logDebug("DocumentEditPictureFragment", "end update item addPosition=$addPosition")
}
private fun DocumentEditPictureFragment.scrollToAddedItem(position: Int) {
    getViewPager()?.m(position,false)
    getEditViewModel().setCurrentPosition(position)
}
