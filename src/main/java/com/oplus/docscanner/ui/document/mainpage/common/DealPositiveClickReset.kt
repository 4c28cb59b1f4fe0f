/*
 * Asks EventBus to refresh the document UI; it does nothing else.
 */
package com.oplus.docscanner.ui.document.mainpage.common

import eventbus.EventBus

internal fun dealPositiveClickReset() {
    EventBus.updateDocumentUi()
}
