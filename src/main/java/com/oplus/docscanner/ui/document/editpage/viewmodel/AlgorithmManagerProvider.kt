/*
 * Supplies the edit page's algorithm manager as a no-argument function object that returns
 * DocumentEditAlgorithmManager.getInstance() on every call.
 */
package com.oplus.docscanner.ui.document.editpage.viewmodel

import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditAlgorithmManager

/**
 * 获取算法管理类的函数对象，用于获取 [DocumentEditAlgorithmManager] 实例
 *
 */
object AlgorithmManagerProvider : () -> DocumentEditAlgorithmManager {
    override fun invoke(): DocumentEditAlgorithmManager =
        DocumentEditAlgorithmManager.getInstance()
}
