/*
 * Supplies a new OneClarity on every invocation, so callers never share a cached instance.
 */
package com.oplus.docscanner.ui.document.editpage.manager

import com.oplus.docscanner.ui.document.editpage.algo.OneClarity

/**
 * 一键增强算法客户端
 *
 */
internal object DocumentEditAlgorithmManagerClarityClient : () -> OneClarity {
    override fun invoke(): OneClarity = OneClarity()
}
