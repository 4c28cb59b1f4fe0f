package com.oplus.docscanner.ui.document.editpage.viewmodel

import appcontext.AppContextHolder
import com.oplus.docscanner.ui.document.editpage.manager.OperationToolsManager

/**
 * 用于获取 [OperationToolsManager] 实例的函数对象，没有参数，返回一个操作工具管理器实例
 *
 */
object OperationToolsManagerProvider : () -> OperationToolsManager {

    /**
     * 返回一个 [OperationToolsManager] 实例.
     *
     * @return 新建的 [OperationToolsManager] 对象
     */
    override fun invoke(): OperationToolsManager {
        // Every call returns a fresh manager built on the application context, so no state is
        // shared between callers.
        return OperationToolsManager(AppContextHolder.getAppContext())
    }
}
