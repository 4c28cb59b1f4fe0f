package com.oplus.scanner.common.core.mainpage

import android.os.Build

/**
 * Whether the home gives its tab strip a container of its own: devices on OS 16 (API 36) and later.
 * Older devices use the "op15" content layout, which holds the tabs itself.
 */
object PageListenerHolder {
    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= 36
}
