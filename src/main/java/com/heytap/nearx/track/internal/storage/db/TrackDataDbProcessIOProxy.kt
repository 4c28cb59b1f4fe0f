/*
 * Stands in for a module's track database in a process that reaches the data through a content
 * provider. It sends every write as a ContentResolver update on a path built from the provider
 * URI, module ID and operation name, and sends reads as a query. Callbacks for writes are
 * registered locally under a numeric ID that travels in the ContentValues. Results return as
 * change notifications whose URI carries that ID, a type tag and a Base64 value; the observer
 * decodes them and invokes the matching callback. Most operations run one at a time on a shared
 * TaskQueue, and each task must call finish() before the next one starts.
 */
package com.heytap.nearx.track.internal.storage.db

import android.content.ContentValues
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.text.TextUtils

import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.common.queuetask.TaskQueue
import com.heytap.nearx.track.internal.extension.warn
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.data.TrackCoreWifiBean
import com.heytap.nearx.track.internal.storage.data.TrackNotCoreBean
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean
import com.heytap.nearx.track.internal.utils.Base64Util
import com.heytap.nearx.track.internal.common.ntp.NtpManager
import com.heytap.nearx.track.internal.utils.ProcessUtil
import com.heytap.nearx.track.internal.utils.TrackContentUtil
import com.heytap.nearx.track.internal.utils.TrackParseUtil

import org.json.JSONObject

import com.heytap.nearx.track.internal.storage.data.TrackBean

internal class TrackDataDbProcessIOProxy(val moduleId: Long) : TrackDataStore {

    /**
     * Serial queue shared by the outgoing operations and the incoming callback dispatch, so
     * results are handled in order with the requests.
     */
    private val queueTask = TaskQueue()

    /**
     * Maps callback IDs sent in requests back to the lambdas to run when a result notification
     * arrives; created only when first needed.
     */
    private val callbackInvokeManager by lazy {
        CallbackInvokeManager()
    }

    private val contentResolver = GlobalConfigHelper.getContext().contentResolver

    /**
     * Bound to a Handler on the main looper, so onChange runs on the main thread and passes the
     * real work to the queue.
     */
    private val contentObserver by lazy {
        object : ContentObserver(
            Handler(
                GlobalConfigHelper.getContext().mainLooper
            )
        ) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                warn(
                    "TrackDataDbIO  onChange  isMainProcess :${ProcessUtil.isMainProcess} and uri is $uri ",
                    "ProcessData"
                )
                uri?.apply {
                    val pathSegments = pathSegments
                    // Path segments are read by position: index 2 is the callback ID, index 3 is
                    // the result type tag, index 4 is the Base64-encoded value. A segment that is
                    // not numeric at index 2 throws here, before anything is queued.
                    val callbackId = (pathSegments[2].toInt())
                    queueTask.enqueue(object : TaskQueue.Task() {
                        override fun run() {
                            val key = Base64Util.decodeBase64(pathSegments[4])
                            when (pathSegments[3]) {
                                "Int" -> {
                                    // For example, if index 3 is "Int" and the value decodes to
                                    // "12", the int callback receives 12. If it decodes to
                                    // "unknown" or an empty string, the callback receives null.
                                    // Any other type tag runs the no-argument callback and ignores
                                    // the value.
                                    val value = if (!TextUtils.isEmpty(key) && key != "unknown") {
                                        key.toInt()
                                    } else {
                                        null
                                    }
                                    callbackInvokeManager.getIntCallback(callbackId)?.invoke(value)
                                }
                                else -> {
                                    callbackInvokeManager.getVoidCallback(callbackId)?.invoke()
                                }
                            }
                            // Releases the queue for the next task; without it every later task
                            // would stay blocked.
                            finish()
                        }
                    })
                }
            }
        }
    }

    /**
     * Registers with descendants enabled, so notifications on any sub-path of the provider URI
     * reach the observer.
     */
    init {
        contentResolver.registerContentObserver(
            Uri.parse(TrackProviderKey.URI),
            true,
            contentObserver
        )
    }

    /**
     * Builds paths of the form URI/moduleId/operation, which name the remote action the provider
     * should run; the selection arguments are unused.
     */
    private fun updateRecord(key: String, functionName: String, values: ContentValues) {
        val path = "${TrackProviderKey.URI}/$key/$functionName"
        contentResolver.update(Uri.parse(path), values, null, null)
    }

    /**
     * Queued, so the close request and observer removal happen after every task queued earlier.
     * Results that come back after the observer is removed are not delivered.
     */
    override fun close() {
        queueTask.enqueue(object : TaskQueue.Task() {
            override fun run() {
                updateRecord(moduleId.toString(), "close", ContentValues())
                contentResolver.unregisterContentObserver(contentObserver)
                finish()
            }
        })
    }

    override fun clearOverdueData(overdueTime: Long, callBack: ((Int) -> Unit)?) {
        queueTask.enqueue(object : TaskQueue.Task() {
            override fun run() {
                // finish() is called only inside the NTP callback, so the queue stays held until
                // the NTP time arrives. The time sent to the other side comes from NTP rather than
                // the local clock.
                NtpManager.requestNtpTime { ntpTime: Long ->
                    val values = ContentValues()
                    // Registered right before sending, so the ID in the request already resolves
                    // when the result notification arrives.
                    val callbackID = callbackInvokeManager.register(callBack)
                    values.put("ntpTime", ntpTime)
                    values.put("overdueTime", overdueTime)
                    values.put("callbackID", callbackID)
                    updateRecord(moduleId.toString(), "clearOverdueData", values)
                    finish()
                }
            }
        })
    }

    /**
     * Not queued and not sent over the provider: the call goes straight to the main database for
     * this module.
     */
    override fun clearOverdueNotCoreData(overdueTime: Long, callBack: ((Int) -> Unit)?) {
        // the clearing task works on the module's database store itself, not on this proxy
        TrackDbManager.instance.getOrCreateMainDb(moduleId).clearOverdueNotCoreData(overdueTime, callBack)
    }

    override fun <T : TrackBean> queryBeanList(startIndex: Long, limit: Int, clazz: Class<T>,
                                                        callBack: (List<T>?) -> Unit) {
        queueTask.enqueue(object : TaskQueue.Task() {
            override fun run() {
                // Query parameters are encoded in the path: module ID, start offset, row limit and
                // the bean class name.
                val path = "${TrackProviderKey.URI}/queryTrackMetaBeanList/$moduleId/$startIndex/$limit/${clazz.name}"
                val cursor = contentResolver.query(Uri.parse(path),
                    null, null, null, null)
                warn(
                    "TrackDataDbIO  queryTrackMetaBeanList  isMainProcess :${ProcessUtil.isMainProcess} and cursor is $cursor ",
                    "ProcessData"
                )
                cursor?.also {
                    val list = ArrayList<T>()
                    // Columns are read by position into a JSON object and then parsed into the
                    // requested bean type. An empty cursor yields an empty list.
                    while (it.moveToNext()) {
                        val jsonObject = JSONObject()
                        jsonObject.put("_id", it.getLong(0))
                        jsonObject.put("eventType", it.getString(1))
                        jsonObject.put("eventId", it.getString(2))
                        jsonObject.put("eventTime", it.getLong(3))
                        jsonObject.put("eventCount", it.getLong(4))
                        jsonObject.put("access", it.getString(5))
                        jsonObject.put("sequenceId", it.getString(6))
                        jsonObject.put("uploadTryCount", it.getString(7))
                        jsonObject.put("sessionId", it.getLong(8))
                        jsonObject.put("eventInfo", it.getString(9))
                        jsonObject.put("eventExtField", it.getString(10))
                        jsonObject.put("eventExtField", it.getString(11))

                        // Class names other than the three compared here fall back to
                        // TrackNotCoreBean. The result is then cast to T unchecked.
                        val bean = when {
                            clazz == TrackCoreWifiBean::class.java -> {
                                TrackParseUtil.convertToClassInstance(
                                    jsonObject.toString(), TrackCoreWifiBean::class.java
                                )
                            }
                            clazz == TrackCoreAllNetBean::class.java -> {
                                TrackParseUtil.convertToClassInstance(
                                    jsonObject.toString(), TrackCoreAllNetBean::class.java
                                )
                            }

                            clazz == TrackRealTimeBean::class.java -> {
                                TrackParseUtil.convertToClassInstance(
                                    jsonObject.toString(), TrackRealTimeBean::class.java
                                )
                            }
                            else -> {
                                TrackParseUtil.convertToClassInstance(
                                    jsonObject.toString(), TrackNotCoreBean::class.java
                                )
                            }
                        }
                        list.add(bean as T)
                    }
                    it.close()
                    // The callback runs only when the query returns a cursor; when it is null, the
                    // callback is never invoked, but finish() still runs below.
                    callBack(list)
                }
                finish()
            }
        })
    }

    override fun updateAccountData(trackAccountData: TrackAccountData) {
        // Runs straight away on the caller's thread instead of through the queue, so it can reach
        // the provider before earlier queued operations.
        val values = TrackContentUtil.accountToValues(trackAccountData)
        updateRecord(moduleId.toString(), "insertOrUpdateAccount", values)
    }

    override fun insertBeanList(beanList: List<TrackBean>, callBack: ((Int) -> Unit)?) {
        queueTask.enqueue(object : TaskQueue.Task() {
            override fun run() {
                val values = ContentValues()
                val callbackID = callbackInvokeManager.register(callBack)
                // Request layout: "size" gives the bean count, the keys "0" to "size-1" hold each
                // bean's converted values, and "callbackID" links the reply. For example, two
                // beans produce the keys size=2, "0", "1" and callbackID.
                values.put("size", beanList.size)
                for (i in beanList.indices) {
                    values.put(i.toString(), TrackContentUtil.beanToValues(beanList[i]))
                }
                values.put("callbackID", callbackID)
                updateRecord(moduleId.toString(), "insertTrackMetaBeanList", values)
                finish()
            }
        })
    }

    override fun deleteBeanList(beanList: List<TrackBean>, callBack: ((Int) -> Unit)?) {
        queueTask.enqueue(object : TaskQueue.Task() {
            override fun run() {
                val values = ContentValues()
                val callbackID = callbackInvokeManager.register(callBack)
                values.put("size", beanList.size)
                for (i in beanList.indices) {
                    values.put(i.toString(), TrackContentUtil.beanToValues(beanList[i]))
                }
                values.put("callbackID", callbackID)
                // Same layout as insertBeanList; only the operation name in the path differs, and
                // it selects removal.
                updateRecord(moduleId.toString(), "removeTrackMetaBeanList", values)
                finish()
            }
        })
    }

    /**
     * Like clearOverdueNotCoreData, this bypasses the queue and provider and calls the module's
     * main database directly.
     */
    override fun takeoutAccountToUpload(count: Int, callBack: (List<TrackAccountData>?) -> Unit) {
        // the take-out task works on the module's database store itself, not on this proxy
        TrackDbManager.instance.getOrCreateMainDb(moduleId).takeoutAccountToUpload(count, callBack)
    }

    override fun increaseUploadTryCount(beanList: List<TrackBean>, callBack: ((Int) -> Unit)?) {
        queueTask.enqueue(object : TaskQueue.Task() {
            override fun run() {
                val values = ContentValues()
                val callbackID = callbackInvokeManager.register(callBack)
                values.put("size", beanList.size)
                for (i in beanList.indices) {
                    values.put(i.toString(), TrackContentUtil.beanToValues(beanList[i]))
                }
                values.put("callbackID", callbackID)
                // The operation name in the path, in this exact spelling, selects the provider's
                // action that raises the upload try count for the listed beans.
                updateRecord(moduleId.toString(), "updateUploadtryCount", values)
                finish()
            }
        })
    }
}
