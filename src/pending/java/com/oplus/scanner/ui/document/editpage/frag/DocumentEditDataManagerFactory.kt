/*
 * Supplies the DocumentEditDataManager from getInstanceLazy on each invocation, as a zero-argument
 * provider function object.
 */
package com.oplus.scanner.ui.document.editpage.frag

import com.oplus.scanner.ui.document.editpage.manager.DocumentEditDataManager

private object DocumentEditDataManagerFactory : Function0<DocumentEditDataManager> {
    override fun invoke(): DocumentEditDataManager =
        DocumentEditDataManager.getInstanceLazy()
}
