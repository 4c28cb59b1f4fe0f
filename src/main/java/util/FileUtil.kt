/*
 * Saves a bitmap as a full-quality JPEG under the external storage ocr/sdk folder and returns the
 * file's absolute path, or an empty string if any step throws.
 */
package util

import android.graphics.Bitmap
import android.os.Environment
import android.util.Log
import java.io.File

object FileUtil {

    fun saveBitmap(fileName: String, data: Bitmap): String {
        return runCatching {
            val dir = Environment.getExternalStorageDirectory()
            val dest = File("$dir/ocr/sdk/", "$fileName-sdk.jpg")
            // The mkdirs result is not checked; a folder that still does not exist makes
            // outputStream throw, and runCatching catches that.
            dest.parentFile?.mkdirs()
            dest.outputStream().use {
                data.compress(Bitmap.CompressFormat.JPEG, 100, it)
                it.flush()
            }
            Log.d(TAG, "<writeBitmap> success: $fileName-sdk.jpg")
            dest.absolutePath
        }.onFailure {
            Log.d(TAG, "<writeBitmap> error: ${it.message}")
        }.getOrDefault("")
    }

    private const val TAG = "FileUtil"
}
