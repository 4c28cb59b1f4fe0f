/*
 * Reloads edit files without a LiveData notify, moves the preview item from fromPos to toPos, then
 * notifies the data manager.
 */
package com.oplus.docscanner.ui.document.editpage.frag

internal suspend fun DocumentEditPictureFragment.dragPageMovedCoroutine(
    fromPos: Int, toPos: Int, currentEditDataId: String,
) {
    getEditDataManagerOf().initEditFiles(false)
    getPreviewAdapterOf()?.notifyItemMoved(fromPos, toPos)
    getEditDataManagerOf().notifyEditDataChanged(currentEditDataId)
}
