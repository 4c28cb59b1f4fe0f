/*
 * Starts replacing the selected page's image from cache keys and their source codes through the
 * edit view model.
 */
package com.oplus.docscanner.ui.document.editpage

private suspend fun DocumentEditActivity.runApplyCacheKeysAction(cacheKeyArray: Array<String>, sourceArray: IntArray) {
    editViewModel.startReplaceImage(cacheKeyArray, sourceArray, dataManager.getSelectedIndex(), isEdited)
}
