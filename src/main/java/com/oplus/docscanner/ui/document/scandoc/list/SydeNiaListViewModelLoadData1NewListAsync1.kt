package com.oplus.docscanner.ui.document.scandoc.list

import com.oplus.docscanner.ui.document.database.SydeNiaDBHelper
import kotlinx.coroutines.CoroutineScope

/**
 * 从数据库加载图片路径列表
 *
 * @param helper 数据库帮助类，用于查询图片路径
 * @param documentIdLocal 本地文档ID
 * @return 图片路径列表
 */
internal suspend fun CoroutineScope.loadNewList(helper: SydeNiaDBHelper, documentIdLocal: Long): List<String> = helper.getSortedPagePaths(documentIdLocal).filterNotNull()
