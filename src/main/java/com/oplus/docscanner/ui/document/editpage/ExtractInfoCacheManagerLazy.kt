/*
 * A no-argument function object that returns ExtractInfoCacheManager.getLazyInstance() each time
 * it is invoked.
 */
package com.oplus.docscanner.ui.document.editpage

import com.oplus.docscanner.ui.document.cache.ExtractInfoCacheManager

internal object ExtractInfoCacheManagerLazy : () -> ExtractInfoCacheManager {
    override fun invoke(): ExtractInfoCacheManager {
        return ExtractInfoCacheManager.getLazyInstance()
    }
}
