package com.oplus.scanner.screentrans.ui

import android.content.Context
import android.graphics.Rect
import com.oplus.scanner.screentrans.util.Utils

/**
 * Where a full-screen translation looks: the focused window's frame ([region]), which is also the
 * rect that touches must fall in to stop it ([focusRect]), and the position that a restart after
 * a touch keeps ([focusedPosition]).
 */
class ScreenTranslationFullParams private constructor(
    val region: Rect,
    val focusedPosition: FocusedPosition,
) {
    val focusRect: Rect
        get() = region

    fun rect(): Rect = region

    fun width(): Int = region.width()

    /** The region's distance from the screen's start edge. */
    fun margin(): Int = region.left

    /** The focused window's frame when the translation was asked for. */
    class FocusedPosition(val frame: Rect)

    companion object {
        /**
         * Params for the focused window, or, given a [focusedPosition], for the frame it kept.
         */
        @JvmStatic
        @JvmOverloads
        fun create(context: Context, focusedPosition: FocusedPosition? = null): ScreenTranslationFullParams {
            val frame = focusedPosition?.frame ?: Rect().also { Utils.getScreenRect(it) }
            if (frame.isEmpty) {
                val metrics = context.resources.displayMetrics
                frame.set(0, 0, metrics.widthPixels, metrics.heightPixels)
            }
            return ScreenTranslationFullParams(Rect(frame), FocusedPosition(Rect(frame)))
        }
    }
}
