/*
 * Overrides dismiss of g_2 so that any Throwable thrown while dismissing is logged with its
 * message instead of reaching the caller.
 */
package com.oplus.supertext.core.view.supertext

import android.content.Context
import androidx.annotation.Keep
import com.garberex.appcompat.poplist.g_2
import com.oplus.supertext.core.utils.SuperTextLog

/**
 * dismiss 时捕获异常的弹出窗口
 */
@Keep
class SuperTextIsolatedWindow(context: Context) : g_2(context) {

    companion object {
        private const val TAG = "SuperTextIsolatedWindow"
    }

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (tr: Throwable) {
            SuperTextLog.error(TAG, "dismiss error: ${tr.message} ")
        }
    }
}
