/*
 * Suspending action that passes its stored BorderData to the host fragment's shutDocument call.
 */
package com.oplus.scanner.ui.document.mainpage.common

internal class BindViewModelAction (
    private val host: CommonDocumentMainPageFragment,
    private val borderData: BorderData
) {
    suspend fun invoke() {
        host.shutDocument(borderData)
    }
}
