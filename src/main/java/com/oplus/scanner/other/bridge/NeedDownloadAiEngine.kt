/*
 * Asks the bridge's AI plugin downloader whether a download is still needed.
 */
package com.oplus.scanner.other.bridge

internal fun EmptyBridgeActivity.needDownloadAiEngine(): Boolean = getAiPluginDownloader().checkNeedDownload()
