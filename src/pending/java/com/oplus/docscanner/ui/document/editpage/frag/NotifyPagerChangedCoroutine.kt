/*
 * Rebinds every visible preview item, passes currentPos to the pager, requests pager layout after
 * the current frame, then calls postShowDialogOf with false.
 */
package com.oplus.docscanner.ui.document.editpage.frag

internal suspend fun DocumentEditPictureFragment.notifyPagerChangedCoroutine(
    currentPos: Int,
) {
    getPreviewAdapterOf()?.notifyItemRangeChanged(
        0,
        getEditDataManagerOf().getVisibleItems().size
    )
    getViewPagerOf()?.q(currentPos, false)
    getViewPagerOf()?.post {
        getViewPagerOf()?.requestLayout()
        getViewPagerOf()?.o()
    }
    postShowDialogOf(false)
}
