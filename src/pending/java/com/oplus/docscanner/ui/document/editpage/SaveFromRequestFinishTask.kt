/*
 * Refreshes the page count, dismisses the popup, then finishes the activity.
 */
package com.oplus.docscanner.ui.document.editpage

internal suspend fun finishSaveFromRequest(
    activity: DocumentEditActivity
) {
    activity.refreshPageCountBridge()
    activity.dismissPopup()
    activity.finish()
}
