/*
 * Creates a plain View that is fully transparent, invisible and not clickable, so it keeps its
 * layout space while showing nothing.
 */
package com.oplus.supertext.view

import android.content.Context
import android.view.View
import functions.NoArgFunction

internal class TipsArchViewFactory(private val context: Context): NoArgFunction<View> {
    override fun invoke(): View {
        return View(context).apply {
            alpha = 0f
            // INVISIBLE still takes part in layout, unlike GONE.
            visibility = View.INVISIBLE
            isClickable = false
        }
    }
}
