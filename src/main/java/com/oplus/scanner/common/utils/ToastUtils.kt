package com.oplus.scanner.common.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.TextView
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

    /** A toast with an app's icon before the text; a null icon shows the text alone. */
    @JvmStatic
    fun show(context: Context?, icon: Drawable?, resId: Int) {
        context ?: return
        val view = TextView(context).apply {
            text = context.getString(resId)
            compoundDrawablePadding = (8 * resources.displayMetrics.density).toInt()
            icon?.let {
                val size = (24 * resources.displayMetrics.density).toInt()
                it.setBounds(0, 0, size, size)
                setCompoundDrawablesRelative(it, null, null, null)
            }
        }
        Toast(context.applicationContext ?: context).apply {
            duration = Toast.LENGTH_SHORT
            @Suppress("DEPRECATION")
            this.view = view
        }.show()
    }

    @JvmStatic
    fun showShort(context: Context?, resId: Int) = showToast(context, resId)

    @JvmStatic
    fun showToastRes(context: Context?, resId: Int) = showToast(context, resId)

    @JvmStatic
    fun showToastText(context: Context?, text: CharSequence?) = showToast(context, text)
}
