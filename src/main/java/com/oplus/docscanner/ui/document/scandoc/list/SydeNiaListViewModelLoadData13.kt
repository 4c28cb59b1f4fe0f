package com.oplus.docscanner.ui.document.scandoc.list

/**
 * 将加载结果应用到ViewModel状态
 *
 * @param model ViewModel 实例，用于更新名称、列表与选择状态
 * @param newTitle 文档名称
 * @param newList 图片/页面路径列表
 */
internal fun applyNewList(model: SydeNiaListViewModel, newTitle: String, newList: List<String>) {
    // The name and paths are set first, and select-all becomes true only after both.
    model.documentName = newTitle
    model.updateImagePaths(newList)
    model.selectAllState.setValue(true)
}
