/*
 * After a successful shot, calls showShutAndAutoCancel(false), resets the preview and shows the
 * shut-document toast through the application context.
 */
package com.oplus.scanner.ui.document.mainpage.common

import com.oplus.scanner.common.utils.ToastUtils

import res.StringRes

internal class ShutDocumentSuccessAction (
    private val host: CommonDocumentMainPageFragment
) {
    fun invoke() {
        host.showShutAndAutoCancel(false)
        host.resetPreview()
        ToastUtils.show(host.application, StringRes.shut_document_message)
    }
}
