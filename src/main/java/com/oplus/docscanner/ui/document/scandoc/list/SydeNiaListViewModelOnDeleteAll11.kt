package com.oplus.docscanner.ui.document.scandoc.list

/**
 * 将导入可用状态置为 false
 *
 * @param model ViewModel 实例，用于更新操作状态
 */
internal fun resetDeleteAll(model: SydeNiaListViewModel) {
    // Only the import-enabled state changes, and the rest of the list state is left as it is.
    model.importEnabledState.setValue(false)
}
