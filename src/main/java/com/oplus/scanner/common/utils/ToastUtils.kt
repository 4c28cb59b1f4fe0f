package com.oplus.scanner.common.utils

import android.content.Context
import android.widget.Toast

/**
 * Short toasts from a string resource or a text; a null context or text shows nothing.
 */
object ToastUtils {

    @JvmStatic
    fun showToast(context: Context?, text: CharSequence?) {
        if (context == null || text.isNullOrEmpty()) return
        Toast.makeText(context.applicationContext ?: context, text, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showToast(context: Context?, resId: Int) {
        context ?: return
        showToast(context, context.getString(resId))
    }

    @JvmStatic
    fun show(context: Context?, resId: Int) = showToast(context, resId)

    @JvmStatic
    fun showShort(context: Context?, resId: Int) = showToast(context, resId)

    @JvmStatic
    fun showToastRes(context: Context?, resId: Int) = showToast(context, resId)

    @JvmStatic
    fun showToastText(context: Context?, text: CharSequence?) = showToast(context, text)
}
