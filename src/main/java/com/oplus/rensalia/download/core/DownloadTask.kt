/*
 * Holds a task's name, its command and the listener it reports to.
 */
package com.oplus.rensalia.download.core

internal class DownloadTask(private val taskName: String, val command: Command, val listener: DownloadListener) {
}
