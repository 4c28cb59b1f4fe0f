/*
 * Sends the document-UI update event, with no payload, each time it is invoked.
 */
package com.oplus.scanner.ui.document.mainpage.common

import broadcast.BroadcastHelper

internal class DealPositiveClickAction () {
    fun invoke() {
        BroadcastHelper.sendEvent("event_update_document_ui", null)
    }
}
