/*
 * Holds a document image file with its rotation, an optional source file and an int array, and
 * loads the image as a rotated bitmap.
 */
package app.scanner.result

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.oplus.scanner.common.utils.BitmapUtils
import com.oplus.scanner.common.utils.LogUtils2
import java.io.File

data class DocumentFileItem constructor(
    val docFile: File,
    val rotate: Int,
    val srcFile: File?,
    val array: IntArray?
) {
    fun loadBitmap(): Bitmap? {
        return try {
            // The !! turns a failed decode into an exception, so an unreadable file is logged and
            // yields null.
            val bitmap = BitmapFactory.decodeFile(docFile.path)!!
            BitmapUtils.rotateBitmap(bitmap, rotate.toFloat())
        } catch (e: Exception) {
            LogUtils2.logError("DocumentFileItem", "get doc bitmap error!")
            null
        }
    }

    companion object {
    }
}
