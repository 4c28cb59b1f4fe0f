/*
 * Looks up the window manager system service from the given context on each invocation.
 */
package com.oplus.scanner.screentrans.ui

import android.content.Context
import android.view.WindowManager

internal class WindowManagerProvider(private val context: Context) : () -> WindowManager {
    override fun invoke(): WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
}
