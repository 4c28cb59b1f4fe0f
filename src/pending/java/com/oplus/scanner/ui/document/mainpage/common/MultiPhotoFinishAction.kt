/*
 * Finishes a multi-photo batch by scrolling to the last item, refreshing the list without its
 * flag, calling showShutAndAutoCancel(false) and making the shutter ready again.
 */
package com.oplus.scanner.ui.document.mainpage.common

internal class MultiPhotoFinishAction (
    private val host: CommonDocumentMainPageFragment
) {
    fun invoke() {
        host.scrollToLast()
        host.refreshDocumentList(false)
        host.showShutAndAutoCancel(false)
        host.isShutterReady = true
    }
}
