package com.oplus.docscanner.ui.document.editpage.manager

internal object DocumentEditAlgorithmManagerInstanceFactory : () -> DocumentEditAlgorithmManager {

    /**
     * Each call builds a new manager. Nothing is cached or shared here.
     */
    override fun invoke(): DocumentEditAlgorithmManager = DocumentEditAlgorithmManager()
}
