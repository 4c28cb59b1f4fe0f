/*
 * Produces centered, wrap-content FrameLayout params for the tip text view, with side margins from
 * labelTwo and top and bottom margins from labelEight.
 */
package com.oplus.supertext.view

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import app.resids.primary.StringIds
import functions.NoArgFunction

internal class TipTextViewParamsFactory(
    private val context: Context,
) : NoArgFunction<FrameLayout.LayoutParams> {
    override fun invoke(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(
            WRAP_CONTENT,
            WRAP_CONTENT,
        ).apply {
            gravity = Gravity.CENTER
            // Start and end margins follow layout direction, so in right-to-left layouts the start
            // margin lands on the right edge.
            marginStart = context.resources.getDimensionPixelSize(StringIds.labelTwo)
            marginEnd = context.resources.getDimensionPixelSize(StringIds.labelTwo)
            // Each margin reads the resource again, and every value is rounded to whole pixels.
            topMargin = context.resources.getDimensionPixelSize(StringIds.labelEight)
            bottomMargin = context.resources.getDimensionPixelSize(StringIds.labelEight)
        }
    }
}
