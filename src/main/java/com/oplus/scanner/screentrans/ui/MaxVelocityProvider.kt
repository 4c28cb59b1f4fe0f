/*
 * Returns the device's scaled maximum fling velocity in pixels per second, read on each call.
 */
package com.oplus.scanner.screentrans.ui

import android.content.Context
import android.view.ViewConfiguration

internal class MaxVelocityProvider(private val context: Context) : () -> Float {
    override fun invoke(): Float = ViewConfiguration.get(context).scaledMaximumFlingVelocity.toFloat()
}
