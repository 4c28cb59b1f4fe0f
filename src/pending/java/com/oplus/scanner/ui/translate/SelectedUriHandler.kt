/*
 * Forwards a picked or captured image URI to processUri.
 */
package com.oplus.scanner.ui.translate

import android.net.Uri

/**
 * 处理选择或拍照得到的图片uri
 */
private suspend fun TranslateMainPageFragment.onSelectedUri(uri: Uri) {
    processUri(uri)
}
