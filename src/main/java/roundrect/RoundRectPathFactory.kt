package roundrect

import android.graphics.Path
import android.graphics.RectF

/** Builds the outline path of a rectangle with rounded corners. */
class RoundRectPathFactory private constructor() {

    fun getRoundRectPath(rect: RectF, radius: Float): Path {
        return Path().apply { addRoundRect(rect, radius, radius, Path.Direction.CW) }
    }

    companion object {
        private val instance = RoundRectPathFactory()

        @JvmStatic
        fun getInstance(): RoundRectPathFactory = instance
    }
}
