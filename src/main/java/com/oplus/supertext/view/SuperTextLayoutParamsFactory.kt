/*
 * Supplies FrameLayout params that wrap content in both directions.
 */
package com.oplus.supertext.view

import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import functions.NoArgFunction

internal object SuperTextLayoutParamsFactory: NoArgFunction<FrameLayout.LayoutParams> {
    override fun invoke(): FrameLayout.LayoutParams {
        // A new params object is made on every call, so changing one never affects another.
        return FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    }
}
