/*
 * Fills a string resource's %s placeholder with the text of a second string resource; when
 * formatting fails on an unknown conversion, it returns the template string unformatted.
 */
package com.oplus.scanner.common.utils

import android.content.Context
import androidx.annotation.StringRes
import java.util.UnknownFormatConversionException

object XliffUtils {

    /**
     * format string with %s
     */
    @JvmStatic
    fun getFormattedString(context: Context, @StringRes format: Int, @StringRes str: Int): String {
        // The second resource is read as plain text and passed as the only format argument.
        val stringFormatValue = context.resources.getString(str)
        return formatSafely(context, format, stringFormatValue)
    }

    /**
     * 转换异常时直接使用format字符串
     */
    @JvmStatic
    private fun formatSafely(context: Context, @StringRes format: Int, string: String): String {
        return try {
            context.getString(format, string)
        } catch (e: UnknownFormatConversionException) {
            AppLog.logError("XliffUtils", "format convert fail and return template string, ${e.message}")
            context.getString(format)
        }
    }
}
