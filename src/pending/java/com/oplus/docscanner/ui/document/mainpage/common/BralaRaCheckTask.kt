/*
 * Calls checkAndStartDownload("ai_scan") on bralaRaManager, then checkAiDocumentSupportBridge, in
 * that order.
 */
package com.oplus.docscanner.ui.document.mainpage.common

internal fun CommonDocumentMainPageFragment.runBralaRaCheck() {
    bralaRaManager.checkAndStartDownload("ai_scan")
    checkAiDocumentSupportBridge()
}
