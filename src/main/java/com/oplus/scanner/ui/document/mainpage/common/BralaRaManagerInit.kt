package com.oplus.scanner.ui.document.mainpage.common

import app.bralara.BralaRaManager

/**
 * Factory for BralaRaManager; every invoke builds a fresh instance.
 */
internal class BralaRaManagerInit : () -> BralaRaManager {
    override fun invoke(): BralaRaManager {
        return BralaRaManager()
    }
}
