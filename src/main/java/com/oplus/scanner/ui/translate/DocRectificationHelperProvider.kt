/*
 * Holds one DocRectificationHelper, created on first access and then reused.
 */
package com.oplus.scanner.ui.translate

import com.oplus.scanner.ui.translate.common.DocRectificationHelper

private val docRectificationHelper: DocRectificationHelper by lazy {
    DocRectificationHelper()
}
