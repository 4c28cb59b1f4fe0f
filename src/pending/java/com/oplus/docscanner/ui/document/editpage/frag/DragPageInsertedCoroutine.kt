/*
 * After a drag insert, reloads the edit files without a LiveData notify, reports the new preview
 * rows, then notifies the data manager.
 */
package com.oplus.docscanner.ui.document.editpage.frag

internal suspend fun DocumentEditPictureFragment.dragPageInsertedCoroutine(
    count: Int, currentEditDataId: String
) {
    getEditDataManagerOf().initEditFiles(isNotifyLiveData = false)
    getPreviewAdapterOf()?.apply {
        val size = getEditDataManagerOf().getEditFileDataList().size
        // Treats the new pages as the last count rows: size 10 and count 3 mark positions 7 to 9
        // as inserted.
        this.notifyItemRangeInserted(size - count, count)
    }
    getEditDataManagerOf().notifyEditDataChanged(currentEditDataId)
}
