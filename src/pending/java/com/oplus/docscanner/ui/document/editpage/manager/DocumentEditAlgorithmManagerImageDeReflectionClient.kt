/*
 * Produces a new ImageDeReflectionClient on the application context every time it is invoked, with
 * no instance reused between callers.
 */
package com.oplus.docscanner.ui.document.editpage.manager

import appcontext.AppContextHolder
import imagerestore.ImageDeReflectionClient

/**
 * 去反光算法客户端
 *
 */
internal object DocumentEditAlgorithmManagerImageDeReflectionClient :
    () -> ImageDeReflectionClient {
    override fun invoke(): ImageDeReflectionClient =
        ImageDeReflectionClient(AppContextHolder.getAppContext())
}
