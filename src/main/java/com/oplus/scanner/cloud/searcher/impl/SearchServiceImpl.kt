package com.oplus.scanner.cloud.searcher.impl

import com.oplus.scanner.common.core.cache.DiskCacheManager
import malltarget.DocumentTarget

class SearchServiceImpl {
    companion object {
    }

    /**
     * DocumentTarget is acquired only on the first access to searchClient.
     */
    private val searchClient: SearchClient by lazy {
        SearchClient(DocumentTarget.acquire().getContext())
    }

    /**
     * Obtained when the object is constructed.
     */
    private val diskCache: DiskCacheManager = DiskCacheManager.instanceLazy()
}
