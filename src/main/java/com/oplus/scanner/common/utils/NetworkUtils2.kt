package com.oplus.scanner.common.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * The network and text-sharing calls of the translate and text screens: network checks go to
 * NetworkUtils; copied text goes to the system clipboard with a toast.
 */
object NetworkUtils2 {

    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean = NetworkUtils.isNetworkConnected(context)

    @JvmStatic
    fun isOnline(context: Context?): Boolean = NetworkUtils.isNetworkConnected(context)

    /** Downloads run without asking only on an unmetered (Wi-Fi) connection. */
    @JvmStatic
    fun isDownloadAllowed(context: Context?): Boolean = NetworkUtils.isWifiConnected(context)

    @JvmStatic
    fun copyToClipboard(context: Context, text: CharSequence, toastResId: Int) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
        ToastUtils.showToast(context, toastResId)
    }

    @JvmStatic
    fun copyToClipboard(context: Context, tag: String, text: CharSequence, toastResId: Int) {
        LogUtils2.logDebug(tag, "copyToClipboard length=${text.length}")
        copyToClipboard(context, text, toastResId)
    }

    @JvmStatic
    fun copyText(context: Context, tag: String, text: CharSequence, toastResId: Int) =
        copyToClipboard(context, tag, text, toastResId)

    /** Shows [text] as a toast; an empty text shows the [fallbackResId] string instead. */
    @JvmStatic
    fun showText(context: Context, text: CharSequence?, fallbackResId: Int) {
        if (text.isNullOrEmpty()) ToastUtils.showToast(context, fallbackResId) else ToastUtils.showToast(context, text)
    }
}
