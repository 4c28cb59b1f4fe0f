/*
 * Hands out whatever DocumentEditDataManager.getInstance() returns, as a no-argument function
 * object that can be passed wherever a supplier of that manager is expected.
 */
package com.oplus.docscanner.ui.document.editpage

import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager

internal object DocumentEditDataManagerLazy : () -> DocumentEditDataManager {
    override fun invoke(): DocumentEditDataManager {
        return DocumentEditDataManager.getInstance()
    }
}
