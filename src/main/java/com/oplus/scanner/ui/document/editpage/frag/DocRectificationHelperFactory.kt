/*
 * Supplies a new DocRectificationHelper on each invocation, as a zero-argument function object.
 */
package com.oplus.scanner.ui.document.editpage.frag

import com.oplus.docscanner.ui.document.rensalia.DocRectificationHelper

private object DocRectificationHelperFactory : Function0<DocRectificationHelper> {
    override fun invoke(): DocRectificationHelper = DocRectificationHelper()
}
