/*
 * Refreshes one page in the picture fragment with a payload: a loading state while loading,
 * otherwise the finished image; no fragment means nothing happens.
 */
package com.oplus.docscanner.ui.document.editpage

import app.log.DocScannerLog

internal fun DocumentEditActivity.notifyItemAt(pos: Int, loading: Boolean) {
    DocScannerLog.debug("DocumentEditActivity", "notifyItemAt $pos loading $loading")
    if (loading) {
        pictureFragment?.notifyItemWithPayload(pos, "pay_load_refresh_loading")
    } else {
        pictureFragment?.notifyItemWithPayload(pos, "pay_load_refresh_img")
    }
}
