package com.oplus.docscanner.ui.document.scandoc.util

import android.content.Context
import com.oplus.docscanner.common.utils.ScreenUtils2

/**
 * Grid measures of the saved-document page list: the column count of the grid style and the side
 * margin of the list, both from the window width class.
 */
object ScanLayoutUtil {
    private const val DEFAULT_COLUMNS = 3

    /** The grid's column count; without a context, the phone's. */
    fun getColumnCount(context: Context?): Int {
        context ?: return DEFAULT_COLUMNS
        return if (ScreenUtils2.isSmallWindow(context)) DEFAULT_COLUMNS else ScreenUtils2.getLayoutColumns(context)
    }

    /** The list's left and right margin in dp. */
    fun getSideMargin(context: Context): Int = if (ScreenUtils2.isSmallWindow(context)) 16 else 24
}
