/*
 * Supplies the DocumentEditDataManager from getInstanceLazy each time this function object is
 * invoked.
 */
package com.oplus.scanner.ui.document.editpage.adapter

import com.oplus.scanner.ui.document.editpage.manager.DocumentEditDataManager

class DocumentEditDataManagerFactory : () -> DocumentEditDataManager {
    companion object {
        /**
         * This shared instance serves as a ready-made supplier argument.
         */
        val instance = DocumentEditDataManagerFactory()
    }

    override fun invoke(): DocumentEditDataManager {
        return DocumentEditDataManager.getInstanceLazy()
    }
}
