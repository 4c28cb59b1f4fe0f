package com.oplus.docscanner.ui.document.scandoc.list

import androidx.lifecycle.MutableLiveData
import app.log.DocScannerLog
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.docscanner.ui.document.database.SydeNiaDBHelper
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.docscanner.ui.document.scandoc.bean.ImportResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 导入文档数据的流程函数
 * 该函数负责从数据库查询数据、加载数据并应用文档编辑设置
 *
 * @param liveData 用于通知导入结果的LiveData对象
 * @param model SydeNiaListViewModel 实例，提供查询与状态设置接口
 * @param documentIdLocal 本地文档ID
 * @param dbHelper 数据库帮助类，用于查询文档与页面数据
 * @param position 导入位置下标
 */
internal suspend fun CoroutineScope.importDocumentData(
    liveData: MutableLiveData<ImportResult>?,
    model: SydeNiaListViewModel,
    documentIdLocal: Long,
    dbHelper: SydeNiaDBHelper,
    position: Int
) {
    try {
        // 1. 通知开始导入
        liveData?.setValue(ImportResult.loading())

        // 2. 查询数据库，获取列表
        val dbList = async(Dispatchers.IO) {
            queryDbList(documentIdLocal, dbHelper, model)
        }.await()
        // A null list stops here, before any cache is cleared, so the current edit and page caches
        // stay untouched.
        if (dbList == null) {
            DocScannerLog.error("SydeNiaListViewModel", "importDocumentData: dbList is null")
            model.importing = false
            liveData?.setValue(ImportResult.failure())
            return
        }

        // 3. 清空编辑缓存与页面缓存，准备加载新数据
        DocumentEditDataManager.getInstance().clearEditItems()
        // Caches are cleared only after the query has succeeded, so the images loaded next go into
        // empty caches.
        DocumentFileCacheManager.getInstance().clearAllCache()

        // 4. 加载列表中的数据
        launch(Dispatchers.IO) {
            // join waits for every image to load before the apply-all state is read and the result
            // is sent.
            saveImportedDocuments(dbList)
        }.join()

        // 5. 读取“应用所有”状态
        val applyAllAsync = async(Dispatchers.IO) {
            queryIsApplyAll(documentIdLocal, dbHelper)
        }
        DocumentEditDataManager.getInstance().setNotifyEnabled(applyAllAsync.await())

        // 6. 回到主线程通知导入结果
        withContext(Dispatchers.Main) {
            // The result is sent on the main thread, only after loading and the notify setting are
            // done.
            finishImport(model, liveData, position)
        }
    } catch (t: Throwable) {
        // Coroutine cancellation is passed on rather than reported as a failure.
        if (t is CancellationException) {
            model.importing = false
            throw t
        }
        DocScannerLog.errorWithCause("SydeNiaListViewModel", "importDocumentData: ", t)
        model.importing = false
        liveData?.setValue(ImportResult.failure())
    }
}
