/*
 * Mutable record of one download's file path, status code and byte counts; toString shows only
 * path and status.
 */
package com.oplus.rensalia.download.core

internal class DownloadInfo {
    var totalSize = 0L
    var downloadedSize = 0L
    var filePath = ""
    var status = -1
    override fun toString(): String {
        return "DownloadInfo($filePath, $status)"
    }
}
