package com.oplus.scanner.common.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

/**
 * Hands a text to a notes app: the system share sheet for plain text, titled [titleResId]; with
 * no app to take it, a toast of [failResId]. The callback runs either way, once the text has left.
 */
object NoteUtils {
    interface NoteCallback {
        fun onNoteAction()
    }

    @JvmStatic
    fun sendToNote(context: Context, text: String, titleResId: Int, failResId: Int, callback: NoteCallback?) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        val chooser = Intent.createChooser(send, context.getString(titleResId)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(chooser)
        } catch (e: ActivityNotFoundException) {
            LogUtils2.logError("NoteUtils", "sendToNote error $e")
            ToastUtils.showToast(context, failResId)
        }
        callback?.onNoteAction()
    }
}
