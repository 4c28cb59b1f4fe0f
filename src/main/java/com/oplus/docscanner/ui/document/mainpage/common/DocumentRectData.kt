package com.oplus.docscanner.ui.document.mainpage.common

import android.graphics.Bitmap

/** A captured frame and the document corners found on it (four flattened points, or null). */
class DocumentRectData(val bitmap: Bitmap, val rectArray: IntArray?) {
    fun getSourceBitmap(): Bitmap = bitmap

    fun getSourceArray(): IntArray? = rectArray
}
