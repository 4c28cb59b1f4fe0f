package com.oplus.scanner.screentrans.ui

import android.content.Context
import com.oplus.scanner.common.utils.ApplicationHolder

/**
 * The application context that screen translation's overlay, requests and toasts use; the
 * application stores it in [ApplicationHolder] when it starts.
 */
object AppContextHolder {
    @JvmStatic
    fun getContext(): Context = ApplicationHolder.getApplication()
}
