/*
 * Callback that delivers an array of decoded scan results or a failure.
 */
package com.oplus.scanengine.sdk

interface CallBack {
    fun onSuccess(results: Array<QBarScanResult>)
    fun onFailed()
}
