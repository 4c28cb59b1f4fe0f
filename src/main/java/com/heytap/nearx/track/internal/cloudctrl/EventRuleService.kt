/*
 * Filters track records against cloud-delivered event configs and answers white-list lookups for
 * one module. On construction the service registers for hot loading and subscribes to event
 * configs, keeping them in a map keyed "eventType_eventId". filterEvent uses that map, or requests
 * one if none has arrived yet, to drop blacklisted records and set event levels in place before
 * passing the list back through the observer. checkWhiteList runs a query against a 3-second
 * timeout so that its observer answers once. Both data sources are found by config names built
 * from the module id in createServiceManager.
 */
package com.heytap.nearx.track.internal.cloudctrl

import com.heytap.nearx.cloudconfig.api.e_2
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.track.internal.cloudctrl.dao.EventConfig
import com.heytap.nearx.track.internal.cloudctrl.dao.EventConfigDao
import com.heytap.nearx.track.internal.cloudctrl.dao.WhiteListDao
import com.heytap.nearx.track.internal.cloudctrl.dao.WhiteListEntity
import com.heytap.nearx.track.internal.common.BlackListParser
import com.heytap.nearx.track.internal.common.TimeoutObserver
import com.heytap.nearx.track.internal.extension.context
import com.heytap.nearx.track.internal.extension.logWarning
import com.heytap.nearx.track.internal.extension.mainHandler
import com.heytap.nearx.track.internal.extension.stackTraceOf
import com.heytap.nearx.track.internal.record.TrackRecord
import com.heytap.nearx.track.internal.utils.Logger
import com.heytap.nearx.track.internal.utils.PhoneMsgUtil
import com.heytap.nearx.track.internal.utils.ViewEvent
import java.net.UnknownServiceException
import org.json.JSONException

/**
 * The name passed to the base class is built from moduleId; for example, moduleId 42 gives
 * "compass_42".
 */
class EventRuleService(private val moduleId: Long) : BaseRuleService(
    String.format("compass_%s", moduleId),
    createServiceManager(moduleId)
) {

    private val eventConfigService: EventConfigDao = createService(EventConfigDao::class.java)

    /**
     * This stays null until the subscription started in init delivers its first result, and
     * filterEvent requests configs directly while it is null.
     */
    private var eventConfigFilterMap: MutableMap<String, EventConfig>? = null

    private val whiteListService: WhiteListDao = createService(WhiteListDao::class.java)

    private val defaultEventConfigList = emptyList<EventConfig>()

    private val defaultWhiteListEntity = WhiteListEntity()

    init {
        BaseRuleService.addCloudHotLoadConfig(this)
        // This subscription uses isSubscribeOnce=false, and each result it delivers replaces the
        // whole map.
        requestEventConfig(false) {
            eventConfigFilterMap = it
        }
    }

    /**
     * 过滤掉不能被缓存与上报的事件
     */
    private fun filterTrackBeans(
        trackBeanList: MutableList<TrackRecord>?,
        filterMap: MutableMap<String, EventConfig>
    ) {
        if (trackBeanList != null) {
            // The lock is taken on the list itself, so the removals below don't interleave with
            // other code that synchronizes on the same list.
            synchronized(trackBeanList) {
                // The current operation is read once per call and checked against every matching
                // record's operation blacklist.
                val phoneMsg = PhoneMsgUtil.getOperation()
                val iterator = trackBeanList.iterator()
                while (iterator.hasNext()) {
                    val trackBean = iterator.next()
                    // A record with no matching config is kept, and its level is left unchanged.
                    val eventConfig = filterMap["${trackBean.eventType}_${trackBean.eventId}"]
                    if (eventConfig != null) {
                        if (!isNotBlacklisted(eventConfig.blackListMsg, phoneMsg)) {
                            "moduleId=[${moduleId}], eventType=[${trackBean.eventType}, eventId=[${trackBean.eventId}]".logWarning(
                                "DataFilterBlackList"
                            )
                            // Removing through the iterator avoids ConcurrentModificationException
                            // during the loop.
                            iterator.remove()
                            continue
                        }
                        // Only records that pass the blacklist check get the configured level.
                        trackBean.eventLevel = EventLevel.fromValue(eventConfig.eventLevel)
                    }
                }
            }
        }
    }

    /**
     *  判断当前事件是否在黑名单范围内
     * @param blackListMsg String 黑名单
     * @param operation String 当前操作
     * @return 事件不在黑名单中，返回true，反之为false
     */
    private fun isNotBlacklisted(blackListMsg: String, operation: String): Boolean {
        var eventBlacklist = true
        try {
            // Empty text, a pair of quote characters or the literal text null all mean there is no
            // blacklist, so the event passes with true.
            if (blackListMsg.isNotEmpty() && (blackListMsg != "\"\"") && blackListMsg != "null") {
                val blackListJson = BlackListParser.parse(blackListMsg)
                // The event is marked blacklisted by the mere presence of the eventBlackList key,
                // whatever its value.
                eventBlacklist = !blackListJson.has("eventBlackList")
                val operationBlacklist =
                    blackListJson.getString("operationBlackList")
                // For example, {"operationBlackList":"a,b"} with operation "a" has no
                // eventBlackList key, so eventBlacklist is true; the list contains "a", so the
                // method returns false. With operation "c" it returns true.
                if (eventBlacklist && operation.isNotEmpty() && operationBlacklist != null && operationBlacklist.contains(operation)) {
                    return false
                }
                return eventBlacklist
            }
        } catch (e: JSONException) {
            Logger.error(
                context(),
                TAG,
                "generate cacheEventRuleMap error=[${e.stackTraceOf()}]"
            )
        }
        return eventBlacklist
    }

    /**
     * 请求eventConfig数据
     */
    private fun requestEventConfig(
        isSubscribeOnce: Boolean = true,
        callback: (MutableMap<String, EventConfig>) -> Unit
    ) {
        // The flag only selects which subscription call is attached to the query, and both paths
        // end in applyEventConfigs.
        if (isSubscribeOnce) {
            eventConfigService.getEventConfigs(defaultEventConfigList)
                .o(Scheduler.f.b())
                .p {
                    applyEventConfigs(it, isSubscribeOnce, callback)
                }
        } else {
            eventConfigService.getEventConfigs(defaultEventConfigList)
                .o(Scheduler.f.b())
                .k {
                    applyEventConfigs(it, isSubscribeOnce, callback)
                }
        }
    }

    /**
     * 转换结果
     */
    private fun applyEventConfigs(
        list: List<EventConfig>, isSubscribeOnce: Boolean,
        callback: (MutableMap<String, EventConfig>) -> Unit
    ) {
        Logger.debug(
            context(), TAG,
            "isSubscribeOnce=[$isSubscribeOnce], requestEventConfig result=[$list]"
        )
        // A later config with the same type and id overwrites an earlier one.
        val eventConfigFilterMap = mutableMapOf<String, EventConfig>()
        list.forEach {
            eventConfigFilterMap["${it.eventType}_${it.eventId}"] = it
        }
        callback(eventConfigFilterMap)
    }

    /**
     * 事件黑名单过滤
     */
    fun filterEvent(observer: TimeoutObserver<MutableList<TrackRecord>>) {
        this.ensureInitialized()
        Logger.debug(context(), TAG, "filter event rule start")
        // The observer's default data is the list that gets filtered in place and sent back.
        val callback = observer.getDefaultData()
        // The field is copied to a local, so the null check and the filtering use the same map
        // even if the subscription replaces the field meanwhile.
        val filterMap = eventConfigFilterMap
        if (filterMap != null) {
            filterTrackBeans(callback, filterMap)
            observer.sendData(callback)
        } else {
            // This one-off request doesn't store its result in the field; only the subscription
            // started in init does.
            requestEventConfig { it ->
                filterTrackBeans(callback, it)
                observer.sendData(callback)
            }
        }
    }

    /**
     * 校验是否位于白名单
     * @param viewId String
     * @param operationId String
     * @param observer 校验白名单完成后的回调
     */
    fun checkWhiteList(
        viewId: String, operationId: String,
        observer: (ViewEvent.ViewEventInfo?) -> Unit
    ) {
        // Empty ids are answered with null at once, without initialization or a query.
        if (viewId.isEmpty() || operationId.isEmpty()) {
            observer(null)
        } else {
            this.ensureInitialized()
            val callback = WhiteListCallback(observer)
            // If the query hasn't answered after 3000 ms, the callback's run answers null.
            mainHandler().postDelayed(callback, 3000L)
            whiteListService.queryWhiteList(viewId, operationId, defaultWhiteListEntity)
                .o(Scheduler.f.d())
                .p(callback)
        }
    }

    private class WhiteListCallback(
        private val observer: (ViewEvent.ViewEventInfo?) -> Unit
    ) : Runnable, (WhiteListEntity) -> Unit {

        /**
         * Both run and invoke check this flag, so the observer is called once, by whichever
         * arrives first.
         */
        private var invoked: Boolean = false

        override fun invoke(whiteListEntity: WhiteListEntity) {
            if (invoked) {
                return
            }
            invoked = true
            // An entity whose viewId or operationId is empty counts as not white-listed.
            if (whiteListEntity.viewId.isNotEmpty() && whiteListEntity.operationId.isNotEmpty()) {
                observer(
                    ViewEvent.ViewEventInfo(
                        whiteListEntity.eventId, whiteListEntity.eventType, whiteListEntity.extend
                    )
                )
            } else {
                observer(null)
            }
        }

        /**
         * The delayed task isn't cancelled when the query answers first, so it simply returns
         * here.
         */
        override fun run() {
            if (invoked) {
                return
            }
            invoked = true
            observer(null)
        }
    }

    companion object {
        private const val TAG = "EventRuleService"

        @JvmStatic
        private fun createServiceManager(moduleId: Long): ServiceManager {
            // Both DAO classes are registered. For example, moduleId 42 maps EventConfigDao to
            // "BUSINESS_42_BLACK" and WhiteListDao to "BUSINESS_42_WHITE".
            return ServiceManager(object : e_2 {
                // 根据服务类型返回对应的配置名
                override fun a(service: Class<*>): Pair<String, Int> {
                    // Any class other than the two DAOs throws UnknownServiceException.
                    return when (service) {
                        EventConfigDao::class.java -> {
                            Pair(
                                String.format("BUSINESS_%s_BLACK", moduleId),
                                -1
                            )
                        }
                        WhiteListDao::class.java -> {
                            Pair(
                                String.format("BUSINESS_%s_WHITE", moduleId),
                                -1
                            )
                        }
                        else -> throw UnknownServiceException("Unknown service ${service.simpleName}")
                    }
                }
            }, arrayOf(EventConfigDao::class.java, WhiteListDao::class.java))
        }
    }
}
