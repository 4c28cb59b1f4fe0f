/*
 * Uses the root manager's blur drawable, when present, as the capsule view's background.
 */
package com.oplus.scanner.screentrans.ui

import com.oplus.view.ViewRootManager

internal fun ScreenTranslationToolCapsule.applyBackgroundBlur(viewRootManager: ViewRootManager) {
    viewRootManager.backgroundBlurDrawable?.let { drawable ->
        realView?.background = drawable
    }
}
