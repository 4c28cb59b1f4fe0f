/*
 * Resyncs the preview adapter and pager with the data manager's list, then defers the layout work
 * until after the position change.
 */
package com.oplus.scanner.ui.document.editpage.frag

/**
 * 刷新全部预览条目，跳回当前位置后重新布局，再处理弹窗。
 */
private suspend fun DocumentEditPictureFragment.refreshAfterReceive(currentPos: Int) {
    getPreviewAdapter()?.notifyItemRangeChanged(
        0,
        getDocumentEditDataManager().getDataList().size
    )
    getViewPager()?.m(currentPos,false)
    // Posted so the layout runs on a later main-loop pass, after the position set above.
    getViewPager()?.post { refreshPagerLayout() }
    postShowDialog(false)
}

private fun DocumentEditPictureFragment.refreshPagerLayout(){
    getViewPager()?.requestLayout()
    getViewPager()?.k()
}
