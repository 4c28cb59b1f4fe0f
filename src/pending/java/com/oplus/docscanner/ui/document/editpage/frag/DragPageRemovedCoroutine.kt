/*
 * Reloads edit files without a LiveData notify, removes the preview item at index, then notifies
 * the data manager.
 */
package com.oplus.docscanner.ui.document.editpage.frag

internal suspend fun DocumentEditPictureFragment.dragPageRemovedCoroutine(
    index: Int, currentEditDataId: String
) {
    getEditDataManagerOf().initEditFiles(isNotifyLiveData = false)
    getPreviewAdapterOf()?.notifyItemRemoved(index)
    getEditDataManagerOf().notifyEditDataChanged(currentEditDataId)
}
