/*
 * Opens the camera only while the fragment has a context, otherwise it does nothing.
 */
package com.oplus.scanner.ui.translate

import com.oplus.scanner.common.core.contract.Scanner

/**
 * 启动相机
 */
private fun TranslateMainPageFragment.startCameraIfAttached() {
    context?.let { Scanner.startCamera(it) }
}
