package app.gesture

import android.graphics.Rect
import android.view.View

object GestureExclusionHelper {
    private val scratchRect = Rect()

    @JvmStatic
    fun clearExclusionRects(view: View?) {
        if (view == null) return
        // An empty list removes any exclusion rects this view set earlier.
        view.systemGestureExclusionRects = ArrayList()
    }

    @JvmStatic
    fun setExclusionRect(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        // The shared Rect is filled in, then each view gets its own copy of it.
        scratchRect.set(left, top, right, bottom)
        view.systemGestureExclusionRects = listOf(Rect(scratchRect))
    }
}
