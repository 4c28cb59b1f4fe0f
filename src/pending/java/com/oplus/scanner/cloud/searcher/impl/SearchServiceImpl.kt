package com.oplus.scanner.cloud.searcher.impl

import com.oplus.scanner.common.core.cache.DiskCacheManager
import searchtarget.SearchTarget

class SearchServiceImpl {
    companion object {
    }

    /**
     * SearchTarget is acquired only on the first access to searchClient.
     */
    private val searchClient: SearchClient by lazy {
        SearchClient(SearchTarget.acquire().getContext())
    }

    /**
     * Obtained when the object is constructed.
     */
    private val diskCache: DiskCacheManager = DiskCacheManager.instanceLazy()
}
