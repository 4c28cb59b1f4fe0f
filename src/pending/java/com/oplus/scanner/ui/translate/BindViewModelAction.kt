/*
 * Shows the detected document for the given rectangle data, and does nothing when the data is
 * null.
 */
package com.oplus.scanner.ui.translate

import com.oplus.scanner.ui.translate.common.ShutDocumentRectData

/**
 * 绑定ViewModel动作
 */
private suspend fun TranslateMainPageFragment.bindViewModelAction(data: ShutDocumentRectData?) {
    data?.let { showDetectedDocument(data) }
}
