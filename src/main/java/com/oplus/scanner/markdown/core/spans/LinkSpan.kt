/*
 * Clickable span for a Markdown link that passes taps to the resolver and takes its look from the
 * theme.
 */
package com.oplus.scanner.markdown.core.spans

import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View
import com.oplus.scanner.markdown.core.MarkdownTheme
import app.ui.link.LinkResolver

class LinkSpan(
    private val theme: MarkdownTheme,
    val link: String,
    private val resolver: LinkResolver,
) : URLSpan(link) {

    override fun onClick(widget: View) {
        resolver.resolve(widget, link)
    }

    override fun updateDrawState(ds: TextPaint) {
        // Because super is not called, the theme controls all styling instead of URLSpan's
        // default.
        theme.applyLinkStyle(ds)
    }
}
