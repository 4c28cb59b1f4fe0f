/*
 * Records an ai_scan track on the host's BralaRaManager, then asks the host to check AI document
 * support.
 */
package com.oplus.scanner.ui.document.mainpage.common

internal class BralaRaCheckTaskAction (
    private val host: CommonDocumentMainPageFragment
) {
    fun invoke() {
        host.bralaRaManager.track("ai_scan")
        host.checkAiDocumentSupport()
    }
}
