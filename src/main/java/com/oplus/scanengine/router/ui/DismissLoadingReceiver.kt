/*
 * Removes the full-screen loading view of AccessibilityRecognizingDialog when a broadcast with
 * ACTION_DISMISS_LOADING arrives, handing the removal to ui with 1000 and the received context.
 */
package com.oplus.scanengine.router.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.common.utils.ui

internal class DismissLoadingReceiver: BroadcastReceiver() {
    companion object {
        private const val TAG = "DismissLoadingReceiver"
        const val ACTION_DISMISS_LOADING = "com.oplus.scanengine.dismiss.loading"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        LogUtils.d(TAG, "onReceive, dismiss loading, context=$context, intent=$intent")
        // Other actions and a null intent are ignored, and a null context skips the removal.
        if(ACTION_DISMISS_LOADING == intent?.action) {
            ui(1000) { context?.let { AccessibilityRecognizingDialog.removeFullScreenLoadingView(it) } }
        }
    }

}
