/*
 * Starts an external translation screen through an implicit intent carrying the text, an
 * auto-detected source language and a target language. The public entry rejects null or empty
 * text. It then picks "en" when PackageUtils.isExport reports true and "zh" otherwise, and hands
 * off to the private overload.
 */
package app.formula

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import app.log.DocScannerLog
import com.oplus.docscanner.common.utils.PackageUtils

/**
 * 翻译工具类
 *
 */
object TranslateUtils {
    fun startTranslate(
        context: Context,
        originText: String?,
    ) {
        if (originText.isNullOrEmpty()) {
            DocScannerLog.d("TranslateUtils", "startTranslate: origin text is null or empty")
            return
        }
        var targetLanguage = ""
        targetLanguage =
            if (PackageUtils.isExport(context)) {
                "en"
            } else {
                "zh"
            }
        startTranslate(context, originText, targetLanguage)
    }

    /**
     * A launch failure for lack of a handler is only logged; the caller gets no signal.
     */
    private fun startTranslate(
        context: Context,
        text: String?,
        languageCode: String,
    ) {
        val intent =
            Intent("oplus.intent.action.UNIFIED_TRANSLATE").apply {
                putExtra("src_text", text) // 要翻译的文本
                putExtra("src_language", "auto") // 原来的语言
                putExtra("dist_language", languageCode) // 要翻译为的语言
                // A new task is required because the given context need not be an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        // With no activity registered for this action, startActivity throws
        // ActivityNotFoundException, which is caught and logged here.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            DocScannerLog.d("TranslateUtils", "startTranslate: no activity to handle translate, $e")
        }
    }
}
