package com.oplus.scanner.screentrans.util

import android.widget.Toast
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.screentrans.ui.AppContextHolder

/**
 * Short toasts of screen translation, shown on the main thread from the application context (the
 * overlay has no activity). [show] and [showToast] are the same toast.
 */
object ToastHelper {
    @JvmStatic
    fun show(resId: Int) {
        ThreadUtils.postToMain {
            Toast.makeText(AppContextHolder.getContext(), resId, Toast.LENGTH_SHORT).show()
        }
    }

    @JvmStatic
    fun showToast(resId: Int) = show(resId)
}
