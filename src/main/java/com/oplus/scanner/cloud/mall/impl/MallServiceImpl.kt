/*
 * Holds a disk cache and a ScanClient that acquires its context only when mallClient is first
 * read.
 */
package com.oplus.scanner.cloud.mall.impl

import com.oplus.scanner.common.core.cache.DiskCacheManager
import scanner.cps.ScanClient
import malltarget.DocumentTarget

class MallServiceImpl {
    companion object {
    }

    private val cacheManager: DiskCacheManager = DiskCacheManager.instanceLazy()

    private val mallClient: ScanClient by lazy {
        ScanClient(DocumentTarget.acquire().getContext())
    }
}
