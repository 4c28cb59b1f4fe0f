/*
 * Creates a rounded-corner image view whose radius comes from a dimension resource and whose click
 * hides the panel's magnifier.
 */
package com.oplus.supertext.view

import android.content.Context
import android.view.View
import app.resids.primary.StringIds
import functions.NoArgFunction

internal class ImageViewFactory(
    private val context: Context,
    private val panelView: SuperTextTrackerPanelView,
) : NoArgFunction<RoundCornerImageView> {
    override fun invoke(): RoundCornerImageView {
        val imageView = RoundCornerImageView(context)
        // getDimensionPixelSize rounds the dimension to whole pixels, which is then widened to
        // float for cornerRedis.
        val radius = context.resources.getDimensionPixelSize(StringIds.labelTwo)
        imageView.cornerRedis = radius.toFloat()
        imageView.setOnClickListener { onImageClick(panelView, it) }
        return imageView
    }

    private fun onImageClick(panel: SuperTextTrackerPanelView, view: View) {
        // Nothing happens when the panel has no super text view, because the accessor's null
        // result skips the call.
        SuperTextTrackerPanelView.superTextViewOf(panel)?.hideMagnifier()
    }
}
