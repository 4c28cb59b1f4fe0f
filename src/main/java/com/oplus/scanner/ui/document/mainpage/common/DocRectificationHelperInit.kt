/*
 * Factory lambda that builds a new DocRectificationHelper on each call, so callers never share one
 * instance.
 */
package com.oplus.scanner.ui.document.mainpage.common

import com.oplus.docscanner.ui.document.rensalia.DocRectificationHelper

internal class DocRectificationHelperInit : () -> DocRectificationHelper {
    override fun invoke(): DocRectificationHelper {
        return DocRectificationHelper()
    }
}
