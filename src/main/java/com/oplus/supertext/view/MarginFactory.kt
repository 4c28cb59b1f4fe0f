/*
 * Returns the labelTwo dimension in whole pixels, the same value used for the tip text view's side
 * margins.
 */
package com.oplus.supertext.view

import android.content.Context
import app.resids.primary.StringIds
import functions.NoArgFunction

internal class MarginFactory(private val context: Context): NoArgFunction<Int> {
    override fun invoke(): Int {
        return context.resources.getDimensionPixelSize(StringIds.labelTwo)
    }
}
