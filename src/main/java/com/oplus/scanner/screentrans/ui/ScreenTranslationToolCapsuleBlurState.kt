/*
 * Uses the capsule's blur source as view background, only when it is a Drawable.
 */
package com.oplus.scanner.screentrans.ui

import android.graphics.drawable.Drawable

internal fun ScreenTranslationToolCapsule.applyBlurFromState() {
    (blurSource() as? Drawable)?.let { drawable ->
        realView?.background = drawable
    }
}
