package com.oplus.docscanner.ui.document.editpage

import app.bralara.BralaRaManager

/**
 * Lazy initializer that builds a new BralaRaManager on each call.
 */
internal object BralaRaManagerLazy : () -> BralaRaManager {
    override fun invoke(): BralaRaManager {
        return BralaRaManager()
    }
}
