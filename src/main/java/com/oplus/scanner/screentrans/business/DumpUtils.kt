package com.oplus.scanner.screentrans.business

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import com.oplus.scanner.screentrans.net.ScreenImageTransResult

/** Debug pictures of a screen translation (written only when the render dump is switched on). */
internal object DumpUtils {

    /** A copy of [bitmap] with each result item's box outlined, in the bitmap's own scale. */
    fun createDumpBitmap(bitmap: Bitmap, result: ScreenImageTransResult, scalingRatio: Float): Bitmap {
        val copy = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val paint = Paint().apply {
            style = Paint.Style.STROKE
            color = Color.RED
            strokeWidth = 2f
        }
        val canvas = Canvas(copy)
        result.data?.items?.forEach { item ->
            val c = item.coordinates ?: return@forEach
            val corners = listOf(c.upperLeftCorner, c.upperRightCorner, c.lowerRightCorner, c.lowerLeftCorner)
            if (corners.any { it == null || it.size < 2 }) return@forEach
            val path = Path()
            corners.forEachIndexed { i, p ->
                val x = p[0] / scalingRatio
                val y = p[1] / scalingRatio
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            path.close()
            canvas.drawPath(path, paint)
        }
        return copy
    }
}
