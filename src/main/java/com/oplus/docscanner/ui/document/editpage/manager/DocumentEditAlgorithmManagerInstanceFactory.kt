package com.oplus.docscanner.ui.document.editpage.manager

internal object DocumentEditAlgorithmManagerInstanceFactory : () -> DocumentEditAlgorithmManager {

    /**
     * Every call hands out the one shared manager.
     */
    override fun invoke(): DocumentEditAlgorithmManager = DocumentEditAlgorithmManager.instance
}
