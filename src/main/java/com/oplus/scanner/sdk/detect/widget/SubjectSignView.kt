package com.oplus.scanner.sdk.detect.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.oplus.scanner.sdk.detect.SubjectDetectResult

/**
 * Marks the subjects found in the preview: one sign per subject, placed at its icon rect; a tap
 * inside a subject's touch rect reports the subject's index.
 */
class SubjectSignView(context: Context) : FrameLayout(context) {

    interface SignClickListener {
        fun onSignClick(index: Int)
    }

    var signClickListener: SignClickListener? = null

    private val results = ArrayList<SubjectDetectResult>()

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /** Replaces the marked subjects (from a detection or from tracking) and redraws their signs. */
    fun updateSubjects(list: List<SubjectDetectResult>, isDetect: Boolean) {
        results.clear()
        results.addAll(list)
        removeAllSignViews()
        for (result in list) {
            addView(createSign(), LayoutParams(result.iconRect.width(), result.iconRect.height()).apply {
                leftMargin = result.iconRect.left
                topMargin = result.iconRect.top
            })
        }
    }

    fun clearSubjects() {
        results.clear()
    }

    fun removeAllSignViews() {
        removeAllViews()
    }

    private fun createSign(): View = View(context).apply {
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.argb(0x66, 0, 0, 0))
            setStroke(SIGN_STROKE_PX, Color.WHITE)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_UP) {
            return results.isNotEmpty()
        }
        val hit = results.firstOrNull { it.iconTouchRect.contains(event.x.toInt(), event.y.toInt()) }
            ?: return false
        signClickListener?.onSignClick(hit.subjectIndex)
        return true
    }

    companion object {
        private const val SIGN_STROKE_PX = 4
    }
}
