/*
 * Deletes the dump_tracker folder under the app's files directory on a lazily created cached
 * thread pool, gated by the compile-time enabled flag. deleteDumpFiles removes the folder's direct
 * children before the folder itself.
 */
package com.oplus.scanner.ai.tracker.utils

import app.application.MainApplication

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object DumpUtils {

    private const val enabled = false

    private val executor: ExecutorService by lazy { Executors.newCachedThreadPool() }

    @JvmStatic
    fun clearDumpAsync() {
        if (!enabled) return
        executor.execute {
            deleteDumpFiles()
        }
    }

    @JvmStatic
    private fun deleteDumpFiles() {
        val sharedFile = File(MainApplication.app.application.filesDir, "dump_tracker")
        // Only direct children are deleted; files inside nested folders are not walked.
        if (sharedFile.isDirectory) {
            val files = sharedFile.listFiles()
            files?.forEach { file ->
                file.delete()
            }
        }
        // Runs even if the path is not a directory, so a plain file with that name is also
        // removed.
        sharedFile.delete()
    }

}
