/*
 * Provides string helpers for cleaning quoted text, turning Java escape sequences into characters,
 * and building a clickable link span. StringUtils3 exposes the same three calls as object methods.
 */
package com.oplus.scanner.common.utils

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.Log
import java.io.StringWriter
import kotlin.math.abs

fun String.trimQuotes(): String {
    // Every quote followed by a newline is removed, and then one trailing quote is dropped. A
    // leading quote is kept, so quote, a, quote, newline, b, quote becomes quote, a, b.
    val processedValue = when {
        this.contains("\"\n") -> {
            this.replace("\"\n", "")
        }

        else -> {
            this
        }
    }.let {
        when (it.endsWith("\"")) {
            true -> {
                it.substring(0, it.length - 1)
            }

            else -> {
                it
            }
        }
    }
    return processedValue
}

fun createLinkSpannable(ctx: Context, content: String, link: String, listener: TaskListener?): SpannableStringBuilder {
    val spannable = SpannableStringBuilder(content)
    val linkLen = link.length
    if (linkLen <= 0) {
        return spannable
    }
    // Only the first occurrence of link gets the span. link must occur in content, because setSpan
    // rejects a start of -1.
    val pos = content.indexOf(link)
    val linkClickSpan = LinkClickSpan(ctx)
    linkClickSpan.setOnClickAction {
        dispatchThrottledClick(linkClickSpan, listener)
    }
    spannable.setSpan(linkClickSpan, pos, pos + linkLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannable
}

// Ignores clicks that arrive within 500 ms of the previous one.
private fun dispatchThrottledClick(span: LinkClickSpan, listener: TaskListener?) {
    val now = System.currentTimeMillis()
    // Ignored clicks do not update the stored time. For example, after a click accepted at 1000, a
    // click at 1400 is ignored and one at 1800 is accepted.
    if (abs(now - span.getClickTime()) < 500L) return
    span.setClickTime(now)
    listener?.onFinished()
}

fun String.unescapeJava(): String {
    val writer = StringWriter()
    val len = this.length
    var hadSlash = false
    var inUnicode = false
    val unicode = StringBuilder(4)
    for (i in 0 until len) {
        val ch = this[i]
        if (inUnicode) {
            unicode.append(ch)
            if (unicode.length == 4) {
                try {
                    val value = Integer.parseInt(unicode.toString(), 16)
                    writer.write(value)
                } catch (e: Exception) {
                    Log.d("Extension", "unescapeJava error, ${e.message}")
                } finally {
                    hadSlash = false
                    inUnicode = false
                    unicode.setLength(0)
                }
            }
        } else if (hadSlash) {
            // An unknown escape, digits included, keeps the character and drops the backslash, so
            // \q gives q.
            hadSlash = false
            when (ch) {
                '\\' -> writer.write('\\'.code)
                '\'' -> writer.write('\''.code)
                '\"' -> writer.write('"'.code)
                'r' -> writer.write('\r'.code)
                'f' -> writer.write('\u000c'.code)
                'n' -> writer.write('\n'.code)
                't' -> writer.write('\t'.code)
                'b' -> writer.write('\b'.code)
                'u' -> inUnicode = true
                else -> writer.write(ch.code)
            }
        } else if (ch == '\\') {
            hadSlash = true
        } else {
            writer.write(ch.code)
        }
    }
    // A backslash at the very end has nothing to escape and is kept as is.
    if (hadSlash) {
        writer.write('\\'.code)
    }
    return writer.toString()
}

/** The calls above under the holder name their callers use. */
object StringUtils3 {
    fun trimQuotes(text: String): String = text.trimQuotes()

    fun unescapeJava(text: String): String = text.unescapeJava()

    fun createLinkSpannable(ctx: Context, content: String, link: String, listener: TaskListener?): SpannableStringBuilder =
        com.oplus.scanner.common.utils.createLinkSpannable(ctx, content, link, listener)
}
