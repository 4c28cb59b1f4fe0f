/*
 * Runs processOneDocument for one UriInfo under a shared Semaphore, so no more tasks than the
 * semaphore has permits process at once; the result may be null.
 */
package com.oplus.scanner.ui.document.mainpage.common

import com.oplus.scanner.ui.document.cache.DocumentInfo

import java.io.File

import kotlinx.coroutines.sync.Semaphore

internal class MultiPhotoProcessAction (
    private val semaphore: Semaphore,
    private val host: CommonDocumentMainPageFragment,
    private val task: CommonDocumentMainPageFragment.UriInfo,
    private val imageCacheDir: File?
) {
    suspend fun invoke(): DocumentInfo? {
        semaphore.acquire()
        return try {
            host.processOneDocument(task, imageCacheDir)
        } finally {
            semaphore.release()
        }
    }
}
