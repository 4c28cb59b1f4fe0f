/*
 * Converts database image records into DocumentInfo entries concurrently and appends them to the
 * manager's shared documentInfos list in input order. Each record whose file base name resolves
 * gets its own async child in this scope, while records without one, or whose import yields null,
 * are dropped.
 */
package com.oplus.docscanner.ui.document.cache

import app.log.DocScannerLog
import com.oplus.docscanner.ui.document.scandoc.bean.ImageDBData
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Import the document info from the database into memory.
 *
 * @param dbList data from db
 */
internal suspend inline fun DocumentFileCacheManager.importDocumentDB(dbList: List<ImageDBData>) {
    coroutineScope {
        val startTime = System.currentTimeMillis()
        val chunkSize = Runtime.getRuntime().availableProcessors().coerceAtLeast(2)
        DocScannerLog.debug(
            "DocumentFileCacheManager",
            "importDocumentDB start, count=${dbList.size}, chunkSize=$chunkSize"
        )

        val tasks = ArrayList<Deferred<Pair<Int, DocumentInfo?>>>()
        dbList.forEachIndexed { index, dbData ->
            val task = dbData.let { data ->
                val fileId = getFileBaseName(data.data)
                fileId?.let { id ->
                    async { importDocumentInfo(index, data, id) }
                }
            }
            if (task != null) {
                tasks.add(task)
            }
        }

        // Async children can finish in any order, so sorting by the original index restores input
        // order; for example, results for indices 2 and 0 come back as 0 then 2.
        val result = tasks.awaitAll().sortedWith(compareBy { it.first })
            .mapNotNull { it.second }
        // The whole batch is appended under the list's own monitor in one call.
        synchronized(documentInfos) {
            documentInfos.addAll(result)
        }

        val costTime = System.currentTimeMillis() - startTime
        DocScannerLog.debug(
            "DocumentFileCacheManager",
            "importDocumentDB finish, count=${dbList.size}, success=${result.size}, duration=${costTime}ms"
        )
    }
}
