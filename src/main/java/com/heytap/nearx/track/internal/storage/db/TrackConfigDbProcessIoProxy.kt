/*
 * Forwards module-id and module-config reads and writes to a content provider and routes the
 * answers back to the caller's callbacks. Each request stores its callback in the
 * CallbackInvokeManager, puts the returned id under "callbackID" in its ContentValues, and issues
 * a ContentResolver update on baseUri/moduleId/flag. Answers arrive as change notifications under
 * the base URI, handled on the main looper. The observer reads a callback id, a result kind and an
 * encoded payload from the URI path, decodes the payload on the TaskQueue and invokes the stored
 * callback. The module-id set from the last query is cached, and later inserts add to it.
 */
package com.heytap.nearx.track.internal.storage.db

import android.content.ContentResolver
import android.content.ContentValues
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.common.queuetask.TaskQueue
import com.heytap.nearx.track.internal.extension.w
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import com.heytap.nearx.track.internal.utils.ConfigSerializer
import com.heytap.nearx.track.internal.utils.ProcessUtil
import com.heytap.nearx.track.internal.utils.TrackStringCodec

/**
 * @Description  for  2 process data save
 */
internal class TrackConfigDbProcessIoProxy : ConfigDbIo {
    /**
     * Orders the work started by onChange: decoding tasks and the callback tasks they enqueue.
     */
    private val queueTask: TaskQueue = TaskQueue()

    private val contentResolver: ContentResolver = GlobalConfigHelper.getContext().contentResolver

    /**
     * 注册全局ContentObserver
     * 处理所有需要回调处理的方法和子进程回调过来的信息
     */
    private val contentObserver = object : ContentObserver(
        Handler(GlobalConfigHelper.getContext().mainLooper)
    ) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            "TrackDataDbIO  onChange  isMainProcess :${ProcessUtil.isMainProcess} and uri is $uri ".w("ProcessData")
            uri?.apply {
                // Path segment 2 holds the callback id, segment 3 the result kind and segment 4
                // the encoded payload; the id is parsed before queuing, so a non-numeric id throws
                // here on the main looper.
                val id = pathSegments[2].toInt()
                queueTask.enqueue(object : TaskQueue.Task() {
                    override fun run() {
                        val data = TrackStringCodec.decode(pathSegments[4])
                        when (pathSegments[3]) {
                            "Set" -> {
                                // moduleId 的回调
                                val set = ConfigSerializer.decodeModuleIds(data)
                                // A copy of the last queried set replaces the cache. Later inserts add
                                // their moduleId to this cached copy.
                                moduleIdsCache = set?.let { HashSet(it) }
                                // The callback is looked up by the id from the URI and run in its
                                // own task, queued behind this decoding task.
                                val callBack = callbackInvokeManager.getParamCallback(id)
                                queueTask.enqueue(object : TaskQueue.Task() {
                                    override fun run() {
                                        callBack?.invoke(set)
                                        finish()
                                    }
                                })
                            }
                            "ModuleConfig" -> {
                                //  ModuleConfig 回调
                                val moduleConfig = if ("unknown" == data) null
                                else ConfigSerializer.decodeModuleConfig(data) as ModuleConfig
                                // The payload "unknown" yields a null config without decoding; any
                                // other payload is decoded and cast to ModuleConfig before the
                                // callback is fetched.
                                val callBack = callbackInvokeManager.getParamCallback(id)
                                queueTask.enqueue(object : TaskQueue.Task() {
                                    override fun run() {
                                        callBack?.invoke(moduleConfig)
                                        finish()
                                    }
                                })
                            }
                            else -> {
                                // unKnow
                                val callBack = callbackInvokeManager.getCallback(id)
                                // Other kinds carry no result: the no-argument callback,
                                // registered by the insert methods, runs directly inside this
                                // task.
                                callBack?.invoke()
                            }
                        }
                        finish()
                    }
                })
            }
        }
    }

    init {
        // notifyForDescendants = true lets the observer see changes on any path below the base
        // URI, which is where the result URIs with extra segments arrive.
        contentResolver.registerContentObserver(
            Uri.parse(TrackProviderKey.getBaseUri()), true, contentObserver
        )
    }

    /**
     * 保存的 dataSet
     */
    private var moduleIdsCache: HashSet<Long>? = null

    /**
     * callBack 执行
     */
    private val callbackInvokeManager: CallbackInvokeManager by lazy {
        CallbackInvokeManager()
    }

    /**
     * 获取所有的moduleId
     */
    override fun queryModuleIds(callBack: (set: Set<Long>?) -> Unit) {
        val contentValues = ContentValues().apply {
            // The id returned by addParamCallback travels with the request so that the reply URI
            // can carry it back to onChange.
            put("callbackID", callbackInvokeManager.addParamCallback(callBack))
        }
        // "moduleId" fills the module path slot because this query covers all modules, not a
        // single one.
        updateContent("moduleId", "queryModuleIds", contentValues)
    }

    /**
     * 更新 插入MODULE_ID_TABLE
     */
    override fun insertOrUpdateModuleIdData(idData: ModuleIdData, callBack: (() -> Unit)?) {
        // Only takes effect once a query result has filled the cache; until then the cache is null
        // and nothing is added. The id is added before the write is sent, without waiting for its
        // callback.
        moduleIdsCache?.add(idData.moduleId)
        val contentValues = ConfigSerializer.toContentValues(idData).apply {
            put("callbackID", callbackInvokeManager.addCallback(callBack))
        }
        updateContent(idData.moduleId.toString(), "insertOrUpdateModuleIdData", contentValues)
    }

    /**
     * 获取moduleIdinModuleTable 获取Module 下的配置信息
     */
    override fun queryModuleConfig(moduleId: Long, callBack: ((ModuleConfig?) -> Unit)?) {
        val contentValues = ContentValues().apply {
            put("callbackID", callbackInvokeManager.addParamCallback(callBack))
        }
        updateContent(moduleId.toString(), "queryModuleConfig", contentValues)
    }

    /**
     * update 并插入 moduleDataInModuleTable
     */
    override fun insertOrUpdateModuleConfig(config: ModuleConfig, callBack: (() -> Unit)?) {
        val contentValues = ConfigSerializer.toContentValues(config).apply {
            put("callbackID", callbackInvokeManager.addCallback(callBack))
        }
        updateContent(
                config.moduleId.toString(),
                "insertOrUpdateModuleConfig",
                contentValues)
    }

    /**
     * 更新数据
     */
    private fun updateContent(
        moduleId: String,
        flag: String,
        contentValues: ContentValues
    ) {
        // Every request goes out as an update, so queryModuleConfig(42) targets
        // baseUri/42/queryModuleConfig. The row count update returns is ignored, and results come
        // back only through the observer.
        contentResolver.update(
            Uri.parse("${TrackProviderKey.getBaseUri()}/$moduleId/$flag"),
            contentValues,
            null,
            null
        )
    }
}
