/*
 * A singleton function object whose every invocation builds a fresh DocumentFileCacheManager.
 */
package com.oplus.docscanner.ui.document.cache

/**
 * Factory to create [DocumentFileCacheManager] instance.
 */
internal object DocumentFileCacheManagerFactory : () -> DocumentFileCacheManager {
    override fun invoke(): DocumentFileCacheManager = DocumentFileCacheManager()
}
