/*
 * Builds a ClipData from HTML, plain text and image URIs, puts it on the system clipboard and
 * reports the result through callbacks. Before a clip form is chosen, the HTML gets inline black
 * borders on tables and on td and th cells. Image URIs decide the form first. Without images, HTML
 * that has formulas but no table falls back to plain text, and empty HTML also yields plain text.
 * A missing clipboard service or a SecurityException goes to onError, and onSuccess receives the
 * clip that was set.
 */
package com.oplus.docscanner.common.clipboard

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import app.log.DocScannerLog

/**
 * ClipboardHelper
 * 负责将内容复制到系统剪贴板
 */
class ClipboardHelper(private val context: Context) {

    fun copyToClipboard(
        htmlText: String,
        plainText: String,
        imageUris: List<Uri>,
        onSuccess: (ClipData) -> Unit,
        onError: (Exception) -> Unit
    ) {
        try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            if (clipboard == null) {
                val exception = IllegalStateException("ClipboardManager service is not available")
                DocScannerLog.error(TAG, "copyToClipboard error: ${exception.message}")
                onError(exception)
                return
            }
            // The flags are read from the raw input, so the border styles added below cannot
            // change which clip form is picked.
            val hasTable = htmlText.contains("<table>")
            val hasKatex = htmlText.contains("katex")
            // The td and th rewrite below puts the captured space or '>' back after the style, so
            // '<td colspan="2">' becomes '<td style="..." colspan="2">'. The table rewrite matches
            // only the bare '<table>'.
            val hasMath = htmlText.contains("<math")
            // 为 <table>、<td>、<th> 标签添加边框样式
            val processedHtml = htmlText
                .replace("<table>", "<table border=\"1px solid black\" style=\"border-collapse: collapse;\">")
                .replace("<td(\\s|>)".toRegex()) { matchResult ->
                    "<td style=\"border: 1px solid black; padding: 5px;\"${matchResult.groups[1]?.value ?: ""}"
                }
                .replace("<th(\\s|>)".toRegex()) { matchResult ->
                    "<th style=\"border: 1px solid black; padding: 5px;\"${matchResult.groups[1]?.value ?: ""}"
                }
            // With images and blank text, the clip holds only URIs: the first comes from newUri
            // and the rest are added as items. Otherwise the HTML item leads and every image
            // follows it.
            val clip = if (imageUris.isNotEmpty()) {
                if (plainText.isBlank()) {
                    ClipData.newUri(context.contentResolver, CONTENT_LABEL, imageUris.first()).apply {
                        imageUris.drop(1).forEach { addItem(ClipData.Item(it)) }
                    }
                } else {
                    ClipData.newHtmlText(CONTENT_LABEL, plainText, processedHtml).apply {
                        imageUris.forEach { addItem(ClipData.Item(it)) }
                    }
                }
            } else if (processedHtml.isNotEmpty()) {
                // 含公式且不含表格时仅复制纯文本
                if (!hasTable && (hasKatex || hasMath)) {
                    // Formula markup without a table is copied as plain text only, and the
                    // processed HTML is dropped.
                    ClipData.newPlainText(CONTENT_LABEL, plainText)
                } else {
                    ClipData.newHtmlText(CONTENT_LABEL, plainText, processedHtml)
                }
            } else {
                ClipData.newPlainText(CONTENT_LABEL, plainText)
            }
            // A SecurityException from here or from newUri is caught below, and onSuccess is then
            // skipped.
            clipboard.setPrimaryClip(clip)
            onSuccess(clip)
        } catch (e: SecurityException) {
            DocScannerLog.errorWithCause(TAG, "copyToClipboard error: Security error - ${e.message}", e)
            onError(e)
        }
    }

    companion object {
        private const val TAG = "ClipboardHelper"
        private const val CONTENT_LABEL = "content"
    }
}
