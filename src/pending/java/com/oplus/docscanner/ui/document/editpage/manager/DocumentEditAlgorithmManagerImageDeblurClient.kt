/*
 * Produces a new ImageDeblurClient on the application context each time it is invoked, never a
 * shared instance.
 */
package com.oplus.docscanner.ui.document.editpage.manager

import appcontext.AppContextHolder
import imagerestore.ImageDeblurClient

/**
 * 去模糊算法客户端
 *
 */
internal object DocumentEditAlgorithmManagerImageDeblurClient : () -> ImageDeblurClient {
    override fun invoke(): ImageDeblurClient = ImageDeblurClient(AppContextHolder.getAppContext())
}
