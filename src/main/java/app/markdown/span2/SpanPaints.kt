package app.markdown.span2

import android.graphics.Paint
import android.graphics.Rect

/** The scratch rectangle and paint that a span draws with, one pair per span. */
object SpanPaints {
    fun bounds(): Rect = Rect()

    fun paint(): Paint = Paint(Paint.ANTI_ALIAS_FLAG)
}
