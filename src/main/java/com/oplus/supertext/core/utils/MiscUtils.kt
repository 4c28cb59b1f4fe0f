/*
 * Stateless helpers that check whether an installed package is enabled, mask a string, build a
 * theme color with a chosen alpha, and chain two Base64Utils calls on a string.
 */
package com.oplus.supertext.core.utils

import android.content.Context
import android.text.TextUtils
import com.garberex.appcompat.theme.b_2
import com.oplus.supertext.ostatic.ExtraAttrs

object MiscUtils {
    @JvmStatic
    fun isAppEnabled(context: Context, pkgName: String): Boolean {
        try {
            // A missing package makes getPackageInfo throw, so the catch below returns false, as a
            // null manager or null application info also does.
            val packageInfo = context.packageManager?.getPackageInfo(pkgName, 0) ?: return false
            val info = packageInfo.applicationInfo ?: return false
            return info.enabled
        } catch (e: Throwable) {
            SuperTextLog.debug("SystemUtils", "checkInstalledApp error, ${e.message}")
        }
        return false
    }

    @JvmStatic
    fun maskString(input: String?): String {
        if (TextUtils.isEmpty(input) || input == null) {
            return ""
        }

        // Input of up to four characters comes back unchanged, while longer input keeps two
        // characters at each end, so "abcdef" becomes "ab***ef".
        return if (input.length <= 4) input else input.substring(0, 2) + "***" + input.substring(
            input.length - 2,
            input.length
        )

    }

    @JvmStatic
    @JvmOverloads
    fun getColorWithAlpha(context: Context, alpha : Int = 255) : Int {
        var color = b_2.a(context, ExtraAttrs.colorAttr)
        // Dropping the alpha byte lets the final OR set alpha from the argument alone. Only the
        // low 8 bits of alpha survive the shift, so 128 gives a top byte of 0x80.
        color = color and 0xffffff
        val replacedColor = 0x2d40e9
        if (color == replacedColor)
            color = 0x476cff

        return color or (alpha shl 24)
    }

    fun String.toBase64Twice(): String? {
        try {
            // Returns null if the first step yields null or if either step throws.
            val encodeToBytes = Base64Utils.encodeToBytes(this) ?: return null
            return Base64Utils.encodeToString(encodeToBytes)
        } catch (e: Throwable) {
            SuperTextLog.errorWithThrowable("SystemUtils", "toBase64Twice, error", e)
        }
        return null
    }
}
