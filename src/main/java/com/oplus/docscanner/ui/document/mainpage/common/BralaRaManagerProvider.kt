package com.oplus.docscanner.ui.document.mainpage.common

import app.bralara.BralaRaManager

/**
 * Each invocation builds a new BralaRaManager; nothing is cached here.
 */
internal object BralaRaManagerProvider : () -> BralaRaManager {
    override fun invoke(): BralaRaManager = BralaRaManager()
}
