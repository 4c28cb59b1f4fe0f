package app.dumping

import android.graphics.Bitmap

/** Receives the text recognition's picture, paragraph pictures and results to dump them. */
interface TextDumpCallback {
    fun dumpTextAfterSort(any: Any)

    fun dumpTextBeforeSort(any: Any)

    fun dumpParagraphImage(tagBitmap: Bitmap)

    fun dumpImage(bitmap: Bitmap)
}
