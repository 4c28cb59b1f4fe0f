package feedback

import android.view.View

/**
 * Press feedback for a control: while pressed the view shrinks a little, and it springs back when
 * released. [type] names the UI kit's feedback style; this plain version draws every style alike.
 */
class FeedbackHelper(private val view: View?, private val type: Int) {

    fun setPressed(pressed: Boolean) {
        val target = view ?: return
        val scale = if (pressed) 0.92f else 1f
        target.animate().scaleX(scale).scaleY(scale).setDuration(if (pressed) 200L else 340L).start()
    }
}
