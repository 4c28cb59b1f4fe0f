package com.oplus.docscanner.ui.document.scandoc.list

import app.log.DocScannerLog
import com.oplus.docscanner.ui.document.database.SydeNiaDBHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * 加载文档的核心逻辑
 * 该函数负责从数据库加载图片数据并更新视图模型的状态
 *
 * @param dbHelper 数据库帮助类实例
 * @param documentIdLocal 本地文档ID
 * @param model SydeNiaListViewModel 实例，用于更新视图模型的状态
 */
internal suspend fun CoroutineScope.loadData(
    dbHelper: SydeNiaDBHelper,
    documentIdLocal: Long,
    model: SydeNiaListViewModel
) {
    // 异步加载新的图片列表数据
    val newList = async {
        // No dispatcher is given, so this runs on the calling scope's dispatcher.
        loadNewList(dbHelper, documentIdLocal)
    }.await()

    // 如果新列表为空，则记录日志、更新选择状态并返回
    if (newList.isEmpty()) {
        DocScannerLog.debug("SydeNiaListViewModel", "loadData: newList = null")
        // An empty result leaves the name and paths unchanged and only sets select-all to false.
        withContext(Dispatchers.Main) {
            hideLoading(model)
        }
        return
    }

    newList.forEach { path ->
        DocScannerLog.debug("SydeNiaListViewModel", "loadData: newList=$path")
    }

    // 加载新的文档名称
    val title = dbHelper.getDocumentTitle(documentIdLocal)
    // A missing name becomes an empty title instead of keeping the old one.
    val newTitle = title ?: ""

    withContext(Dispatchers.Main) {
        applyNewList(model, newTitle, newList)
    }
}
