package processor

import android.graphics.Bitmap
import java.io.File

/**
 * Prepares a photographed table for the excel crop screen: saves the photo and finds the table's
 * corners (top-left, top-right, bottom-right, bottom-left), starting from [processExcel]'s
 * preset corners.
 */
interface ExcelProcessor {
    suspend fun processExcel(bitmap: Bitmap, defaultRect: IntArray): Pair<File?, IntArray?>

    suspend fun processDefaultExcel(bitmap: Bitmap): Pair<File?, IntArray?>

    suspend fun release()
}
