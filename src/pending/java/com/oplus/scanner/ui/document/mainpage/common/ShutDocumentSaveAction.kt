/*
 * Saves detected document data to the cache inside a trace span, closes the doc-detection trace,
 * refreshes the list and scrolls to its newest item.
 */
package com.oplus.scanner.ui.document.mainpage.common

import androidx.recyclerview.widget.RecyclerView

import com.oplus.scanner.common.utils.TraceUtils

internal class ShutDocumentSaveAction (
    private val host: CommonDocumentMainPageFragment,
    private val documentData: DetectDocumentData?
) {
    suspend fun invoke() {
        TraceUtils.start("save cache", "start")
        host.addDocumentImageToCache(documentData, true)
        TraceUtils.end("save cache", "finished")
        TraceUtils.end("doc", "doc detect finished")
        host.updateDocumentListOnly(true)
        // Runs after the list update so itemCount reflects the refreshed list; with five items it
        // scrolls to position 4.
        host.documentRecyclerView.layoutManager?.scrollToPosition(host.adapter.itemCount - 1)
    }
}
