package com.oplus.docscanner.ui.document.editpage.manager

import android.content.res.ColorStateList
import android.view.View

/**
 * Gives a button the press feedback of the edit page; [pressedColor], when given, tints the
 * background while the button is held.
 */
object ViewPressEffectHelper {

    private const val STYLE_RECT = 0
    private const val STYLE_CIRCLE = 1

    fun applyOnButton(
        view: View,
        pressedColor: Int?,
        isCircle: Boolean,
        onPressed: (() -> Unit)?,
        onReleased: (() -> Unit)?
    ) {
        val normalTint = view.backgroundTintList
        view.setPressEffect(
            if (isCircle) STYLE_CIRCLE else STYLE_RECT,
            onPress = {
                pressedColor?.let { view.backgroundTintList = ColorStateList.valueOf(it) }
                onPressed?.invoke()
            },
            onRelease = {
                if (pressedColor != null) view.backgroundTintList = normalTint
                onReleased?.invoke()
            }
        )
    }
}
