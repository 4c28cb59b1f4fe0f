package com.oplus.docscanner.ui.document.scandoc.list

/**
 * 将全选状态置为 false
 *
 * @param model ViewModel 实例，用于更新选择状态
 */
internal fun hideLoading(model: SydeNiaListViewModel) {
    // loadData calls this when the path list is empty.
    model.selectAllState.setValue(false)
}
