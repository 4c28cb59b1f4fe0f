/*
 * Handles the temp-picture broadcast: on a matching action with a context present, it passes a
 * block to io with 2000L, and that block deletes all temp pictures only if FileUtils.checkFileMD5
 * returns true.
 */
package com.oplus.scanengine.router.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.oplus.scanengine.common.utils.FileUtils
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.common.utils.io

class DeleteTempPicBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Putting the constant on the left makes a null intent or a null action fail the match
        // instead of throwing.
        if (ACTION_DELETE_TEMP_PIC == intent?.action) {
            LogUtils.d(TAG, "onReceive, deleteAllTempPic")
            context?.let {
                io(2000L) {
                    if (FileUtils.checkFileMD5(context)) {
                        FileUtils.deleteAllTempPic(it)
                    }
                }
            }
        }
    }

    companion object {
        const val ACTION_DELETE_TEMP_PIC = "com.oplus.scanengine.tools.delete.temp.pic"
        private const val TAG = "DeleteTempPicBroadcastReceiver"
    }
}
