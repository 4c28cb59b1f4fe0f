/*
 * Updates the preview list and pager after the page at realPosition is deleted, with totalSize
 * treated as the remaining page count. It then picks a page to select, stores it in the edit view
 * model and notifies the data manager. When totalSize is zero and isFromApp is set, the activity
 * finishes instead.
 */
package com.oplus.docscanner.ui.document.editpage.frag

internal suspend fun DocumentEditPictureFragment.deletePositionAndNotifyCoroutine(
    realPosition: Int,
    totalSize: Int,
    isFromApp: Boolean,
) {
    getPreviewAdapterOf()?.notifyItemRemoved(realPosition)
    // Items from realPosition onward shift down, so they are rebound: totalSize 5 and realPosition
    // 2 rebind positions 2 to 4.
    val count = totalSize - realPosition
    if (count > 0) getPreviewAdapterOf()?.notifyItemRangeChanged(realPosition, count)
    if (isFromApp && totalSize == 0) {
        activity?.finish()
        return
    }
    // Deleting realPosition 3 with totalSize 3 selects 2 on both paths. With totalSize 5, the app
    // path selects 2 and the other keeps 3.
    var selectPos = when {
        totalSize == 0 -> 0
        isFromApp -> (realPosition - 1).coerceAtLeast(0)
        else ->
            if (realPosition >= totalSize) (realPosition - 1).coerceAtLeast(0)
            else realPosition
    }
    getViewPagerOf()?.q(selectPos, false)
    // The posted block runs after the current frame, so the layout request follows the selection
    // change.
    getViewPagerOf()?.post {
        getViewPagerOf()?.requestLayout()
        getViewPagerOf()?.o()
    }
    getEditViewModelOf().setCurrentPosition(selectPos)
    getEditDataManagerOf().notifyEditDataChanged(getEditDataIdOf())
}
