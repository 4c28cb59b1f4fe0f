/*
 * Builds the tip TextView with its color, pixel text size and text taken from resources, then
 * tells the panel's adapter container that a tip view was created.
 */
package com.oplus.supertext.view

import android.content.Context
import android.util.TypedValue
import android.widget.TextView
import app.resids.primary.ColorIds
import app.resids.primary.DrawableIds
import app.resids.primary.StringIds
import functions.NoArgFunction

internal class TipTextViewFactory(
    private val context: Context,
    private val panelView: SuperTextTrackerPanelView,
) : NoArgFunction<TextView> {
    override fun invoke(): TextView {
        return TextView(context).apply {
            setTextColor(context.resources.getColor(DrawableIds.iconSecondary))
            // The unit must be pixels because getDimensionPixelSize already returns pixels; the
            // default sp unit would scale the size a second time.
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimensionPixelSize(StringIds.labelOne).toFloat(),
            )
            setText(ColorIds.colorTertiary)
            // Runs before the view is returned or attached, and is skipped when adapterContainer
            // is null.
            panelView.adapterContainer?.onTipViewCreated()
        }
    }
}
