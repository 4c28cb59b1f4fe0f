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
        // One shared Rect is reused, so no new Rect is allocated per call.
        scratchRect.set(left, top, right, bottom)
        view.systemGestureExclusionRects = listOf(scratchRect)
    }
}
