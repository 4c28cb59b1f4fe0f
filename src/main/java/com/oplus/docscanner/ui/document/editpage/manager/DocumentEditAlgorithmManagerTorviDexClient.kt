/*
 * Creates a new TorviDexClient on each invocation, passing the application context and that
 * context's own package name as its two arguments.
 */
package com.oplus.docscanner.ui.document.editpage.manager

import appcontext.AppContextHolder
import ink.saver.client.TorviDexClient

/**
 * 省墨算法客户端
 */
internal object DocumentEditAlgorithmManagerTorviDexClient : () -> TorviDexClient {
    override fun invoke(): TorviDexClient =
        TorviDexClient(AppContextHolder.getAppContext(), AppContextHolder.getAppContext().packageName)
}
