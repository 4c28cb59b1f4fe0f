/*
 * Returns the main page to idle after multi-photo selection: scroll to end, refresh list,
 * re-enable shutter.
 */
package com.oplus.docscanner.ui.document.mainpage.common

internal fun CommonDocumentMainPageFragment.multiPhotoSelectionEnd() {
    scrollToLastPosition()
    refreshDocumentList(false)
    updateShutterButtonState(isProcess = false)
    setShutterEnabled(true)
}
