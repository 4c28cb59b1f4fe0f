package com.oplus.scanner.ui.document.mainpage.common

import event.EventBus

internal class DealPositiveClickAction () {
    fun invoke() {
        // Posts the document UI update event with no payload.
        EventBus.post("event_update_document_ui", null)
    }
}
