/*
 * Supplies a new ArgbEvaluator on each call, for interpolating colors.
 */
package com.oplus.scanner.screentrans.ui

import android.animation.ArgbEvaluator

internal object ArgbEvaluatorProvider : () -> ArgbEvaluator {
    override fun invoke(): ArgbEvaluator {
        return ArgbEvaluator()
    }
}
