/*
 * Writes either two bitmaps plus the det and ocr strings, or one bitmap plus a text, to files
 * whose paths come from ImageUtils2.createSaveFilePath.
 */
package com.oplus.supertext.core.utils

import android.content.Context
import android.graphics.Bitmap

object BitmapSaver {

    fun saveDynamicContent(
        context: Context,
        currentBitmap: Bitmap,
        descBitmap: Bitmap,
        det: String,
        ocr: String
    ) {
        // Each write gets its own suffix (_dynamic_src, _dynamic_desc, _dynamic_det,
        // _dynamic_ocr), and the static variant uses _static_ suffixes, so the two kinds of output
        // do not share names.
        ImageUtils2.saveBitmapToPath(
            currentBitmap, ImageUtils2.createSaveFilePath(context, "_dynamic_src", "jpg")
        )
        ImageUtils2.saveBitmapToPath(
            descBitmap, ImageUtils2.createSaveFilePath(context, "_dynamic_desc", "jpg")
        )
        ImageUtils2.saveText(det, ImageUtils2.createSaveFilePath(context, "_dynamic_det", "text"))
        ImageUtils2.saveText(ocr, ImageUtils2.createSaveFilePath(context, "_dynamic_ocr", "text"))
    }

    fun saveStaticContent(context: Context, bitmap: Bitmap, text: String) {
        ImageUtils2.saveBitmapToPath(
            bitmap, ImageUtils2.createSaveFilePath(context, "_static_src", "jpg")
        )
        ImageUtils2.saveText(text, ImageUtils2.createSaveFilePath(context, "_static_ocr", "text"))
    }
}
