/*
 * Holds one process-wide Context; getContext throws IllegalStateException until setContext has
 * run.
 */
package com.oplus.scanner.ui.translate.common

import android.content.Context

object SdkContextHolder {
    private var context: Context? = null
    fun getContext(): Context {
        return context ?: throw IllegalStateException("sdk not init")
    }
    fun setContext(ctx: Context) {
        context = ctx
    }
}
