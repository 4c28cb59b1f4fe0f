/*
 * Builds a new, empty FrameLayout from the stored context, a distinct instance on each call.
 */
package com.oplus.supertext.view

import android.content.Context
import android.widget.FrameLayout
import functions.NoArgFunction

internal class SuperTextLayoutFactory(private val context: Context): NoArgFunction<FrameLayout> {
    override fun invoke(): FrameLayout {
        return FrameLayout(context)
    }
}
