/*
 * Builds a GuideTipsView and places the panel's tip text view inside it, using the layout params
 * the panel supplies for that view.
 */
package com.oplus.supertext.view

import android.content.Context
import functions.NoArgFunction

internal class GuideTipsViewFactory(
    private val context: Context,
    private val panelView: SuperTextTrackerPanelView,
) : NoArgFunction<GuideTipsView> {
    override fun invoke(): GuideTipsView {
        val guideTipsView = GuideTipsView(context)
        val tipTextView = SuperTextTrackerPanelView.tipTextViewOf(panelView)
        val tipTextViewParams = SuperTextTrackerPanelView.tipTextViewParamsOf(panelView)
        // addView throws IllegalStateException if the tip view already has a parent, so each call
        // needs a tip view not attached elsewhere.
        guideTipsView.addView(tipTextView, tipTextViewParams)
        return guideTipsView
    }
}
