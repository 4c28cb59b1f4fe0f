/*
 * Callback pair that reports the outcome of routing a scan result.
 */
package com.oplus.scanengine.sdk

interface DownloadDialogCallBack {
    fun onDialogShow()
    fun onFailed()
}
