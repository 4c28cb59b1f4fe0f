package com.oplus.docscanner.ui.document.mainpage.common

import com.oplus.docscanner.ui.document.cache.DocumentInfo
import kotlinx.coroutines.sync.Semaphore
import java.io.File

internal suspend fun CommonDocumentMainPageFragment.multiPhotoTask(task: CommonDocumentMainPageFragment.UriInfo, semaphore: Semaphore, cacheDir: File): DocumentInfo? {
    // Limits how many documents are processed at the same time
    semaphore.acquire()
    // The permit is released in finally, so a failed or cancelled document never blocks later
    // ones.
    try {
        return processOneDocument(task, cacheDir)
    } finally {
        semaphore.release()
    }
}
