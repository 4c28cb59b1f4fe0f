/*
 * Builds a new, empty FrameLayout from the stored context on each call, so no two callers share
 * one.
 */
package com.oplus.supertext.view

import android.content.Context
import android.widget.FrameLayout
import functions.NoArgFunction

internal class ContainerFactory(private val context: Context): NoArgFunction<FrameLayout> {
    override fun invoke(): FrameLayout {
        return FrameLayout(context)
    }
}
