/*
 * Each call of this provider returns DocumentEditDataManager.getInstance(), fetched at call time.
 */
package com.oplus.docscanner.ui.document.editpage.frag

import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager

internal val documentEditDataManagerProvider: () -> DocumentEditDataManager = {
    DocumentEditDataManager.getInstance()
}
