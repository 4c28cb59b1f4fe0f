/*
 * Supplies the DocumentEditAlgorithmManager from its getInstance accessor each time this function
 * object is called.
 */
package com.oplus.scanner.ui.document.editpage.adapter

import com.oplus.scanner.ui.document.editpage.manager.DocumentEditAlgorithmManager

class DocumentEditAlgorithmManagerFactory : () -> DocumentEditAlgorithmManager {
    companion object {
        /**
         * This is one shared factory that can be passed wherever a no-argument supplier of the
         * manager is expected.
         */
        val instance = DocumentEditAlgorithmManagerFactory()
    }

    override fun invoke(): DocumentEditAlgorithmManager {
        return DocumentEditAlgorithmManager.getInstance()
    }
}
