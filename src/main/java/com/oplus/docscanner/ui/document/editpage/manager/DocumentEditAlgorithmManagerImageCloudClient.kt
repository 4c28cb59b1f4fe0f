/*
 * Builds a new ImageCloudClient on the application context each time it is invoked, so callers
 * never share an instance.
 */
package com.oplus.docscanner.ui.document.editpage.manager

import app.documentfilter.ImageCloudClient
import appcontext.AppContextHolder

/**
 * 云端算法客户端
 *
 */
internal object DocumentEditAlgorithmManagerImageCloudClient : () -> ImageCloudClient {
    override fun invoke(): ImageCloudClient = ImageCloudClient(AppContextHolder.getAppContext())
}
