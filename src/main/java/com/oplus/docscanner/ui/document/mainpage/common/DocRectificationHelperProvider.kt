/*
 * Returns a newly constructed DocRectificationHelper on every call, so callers never share one
 * instance through this object.
 */
package com.oplus.docscanner.ui.document.mainpage.common

import com.oplus.docscanner.ui.document.rensalia.DocRectificationHelper

internal object DocRectificationHelperProvider : () -> DocRectificationHelper {
    override fun invoke(): DocRectificationHelper = DocRectificationHelper()
}
