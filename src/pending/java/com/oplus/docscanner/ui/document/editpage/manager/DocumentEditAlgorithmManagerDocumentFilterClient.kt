/*
 * Creates a new DocumentFilterClient on the application context and sets its shared memory pool
 * before handing it out, so every returned client already has the pool configured.
 */
package com.oplus.docscanner.ui.document.editpage.manager

import app.documentfilter.DocumentFilterClient
import appcontext.AppContextHolder

/**
 * 文档过滤算法客户端
 *
 */
internal object DocumentEditAlgorithmManagerDocumentFilterClient : () -> DocumentFilterClient {
    /**
     * The pool is given six entries, arranged as three equal pairs in ascending order.
     */
    override fun invoke(): DocumentFilterClient =
        DocumentFilterClient(context = AppContextHolder.getAppContext()).apply {
            /**
             * 设置共享内存池
             */
            setSharedMemoryPool(
                intArrayOf(
                    2048,
                    2048,
                    4096,
                    4096,
                    8192,
                    8192
                )
            )
        }
}
