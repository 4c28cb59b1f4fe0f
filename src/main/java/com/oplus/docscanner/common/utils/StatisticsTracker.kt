package com.oplus.docscanner.common.utils

import app.main2.EventTracker

/**
 * Document-scanner statistics: hands each event to the app's tracker as a document event,
 * keeping the caller's category as a property.
 */
object StatisticsTracker {

    fun track(category: String, eventName: String) {
        EventTracker.logDocumentEvent(eventName, mapOf("category" to category))
    }
}
