package com.oplus.docscanner.ui.document.editpage.manager

import com.oplus.docscanner.ui.document.editpage.algo.TorveVo

/**
 * 黑白算法客户端
 *
 */
internal object DocumentEditAlgorithmManagerBlackWhiteClient : () -> TorveVo {
    /**
     * Each call returns a new TorveVo instance, and no instance is reused.
     */
    override fun invoke(): TorveVo = TorveVo()
}
