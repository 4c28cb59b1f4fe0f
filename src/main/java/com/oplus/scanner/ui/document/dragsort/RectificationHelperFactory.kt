/*
 * Lazily builds one DocRectificationHelper on first access, then reuses that instance.
 */
package com.oplus.scanner.ui.document.dragsort

import com.oplus.docscanner.ui.document.rensalia.DocRectificationHelper

@Suppress("unused")
private val RectificationHelperFactory = lazy { DocRectificationHelper() }
