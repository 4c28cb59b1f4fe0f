/*
 * Draws the OCR translation layout over a copy of a photo: green 1-px outlines around every
 * translated text region, then blue 2-px outlines around each paragraph block. Both passes build
 * one shared Path from four-corner polygons and stroke it once. The Path is reset between passes
 * so the green shapes are not drawn again in blue.
 */
package com.oplus.scanner.unit.translate.engine.omni

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import com.oplus.rensalia.translation.model.PhotoTranslateResult

object PhotoTranslateRenderer {


    @JvmStatic
    fun drawTranslation(
        originBitmap: Bitmap,
        translateResult: PhotoTranslateResult
    ): Bitmap {
        val resultBitmap = Bitmap.createBitmap(originBitmap.width, originBitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
        paint.style = Paint.Style.STROKE
        paint.color = Color.GREEN
        paint.strokeWidth = 1f
        val path = Path()
        canvas.drawBitmap(originBitmap, Matrix(), paint)

        //每个字符串区域绘制
        val translate = translateResult.translate
        if (translate != null) {
            for (item in translate) {
                val coordinates = item.coordinates
                // An entry with fewer than four points cannot form the quadrilateral that
                // drawPolygon reads, so it is skipped.
                if (coordinates == null || coordinates.size <= 3) {
                    continue
                }
                drawPolygon(path, coordinates)
            }
        }
        canvas.drawPath(path, paint)


        //每块显示区域绘制
        val blockList = ArrayList<List<com.oplus.rensalia.translation.model.Coordinates?>?>()
        val paragraphResult = translateResult.translate
        if (paragraphResult != null) {
            // A block is added each time paragraphNo differs from the previous item's, so only
            // consecutive items are merged: paragraph numbers 0, 0, 1, 0 give three blocks.
            var paragraphNo = -1
            for (item in paragraphResult) {
                if (item.paragraphNo != paragraphNo) {
                    paragraphNo = item.paragraphNo
                    blockList.add(item.paragraphCoordinates)
                }
            }
        }
        paint.color = Color.BLUE
        paint.strokeWidth = 2f
        path.reset()
        for (coordinates in blockList) {
            if (coordinates == null || coordinates.size <= 3) {
                continue
            }
            val coordinates1 = coordinates as List<com.oplus.rensalia.translation.model.Coordinates>
            drawPolygon(path, coordinates1)
        }
        canvas.drawPath(path, paint)
        return resultBitmap
    }

    /**
     * Adds a closed quadrilateral built from the first four points only; any further points are
     * ignored.
     */
    private fun drawPolygon(path: Path, coordinates: List<com.oplus.rensalia.translation.model.Coordinates>) {
        path.moveTo(coordinates[0].x, coordinates[0].y)
        path.lineTo(coordinates[1].x, coordinates[1].y)
        path.lineTo(coordinates[2].x, coordinates[2].y)
        path.lineTo(coordinates[3].x, coordinates[3].y)
        path.lineTo(coordinates[0].x, coordinates[0].y)
    }
}
