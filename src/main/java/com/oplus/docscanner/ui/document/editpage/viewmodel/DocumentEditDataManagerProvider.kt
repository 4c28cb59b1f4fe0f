package com.oplus.docscanner.ui.document.editpage.viewmodel

import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager

/**
 * 获取 [DocumentEditDataManager] 实例的函数对象
 *
 */
object DocumentEditDataManagerProvider : () -> DocumentEditDataManager {

    /**
     * 返回 [DocumentEditDataManager] 的实例。
     *
     * @return [DocumentEditDataManager] 实例
     */
    override fun invoke(): DocumentEditDataManager {
        // Returns whatever getInstanceHolder yields; nothing is created or cached in this object.
        return DocumentEditDataManager.getInstanceHolder()
    }
}
