/*
 * Process-wide registry that caches one scene per name and builds detector chains or parallel
 * detector lists from intent type arrays. It also owns two thread pools: a cached pool for
 * parallel detection and a single-thread scheduler that starts the AI service. Both builders go
 * through normalizeTypeList, which groups types by detector name so each detector class is created
 * once and limited to its requested types. init stores the context and settings read later by
 * scheduled triggers. release tears down the scenes and both pools, and getExecutor and init
 * recreate them on demand.
 */
package com.oplus.ointent.detect.scene

import android.content.Context
import android.os.Build

import com.oplus.rensalia.core.callback.b_2
import com.oplus.ointent.rensalia.AISingleton
import com.oplus.ointent.rensalia.address.AddressIntentDetector
import com.oplus.ointent.rensalia.lanid.LanIDDetector
import com.oplus.ointent.rensalia.ner.NerIntentDetector
import com.oplus.ointent.rensalia.schedule.ScheduleIntentDetector
import com.oplus.ointent.api.base.IDetectChain
import com.oplus.ointent.api.base.UnknownDetector
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.IntentType.*
import com.oplus.ointent.api.utils.IntentLog
import com.oplus.ointent.api.utils.Utils
import com.oplus.ointent.detect.trigger.TriggerSettings
import com.oplus.ointent.online.OnlineClient
import com.oplus.ointent.regex.book.BookDetector
import com.oplus.ointent.regex.email.EmailDetector
import com.oplus.ointent.regex.rate.CurrencyRateDetector
import com.oplus.ointent.regex.tel.TelPhoneDetector
import com.oplus.ointent.regex.unit.UnitDetector
import com.oplus.ointent.regex.url.WebUrlDetector
import com.oplus.ointent.token.TokenDetector

import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit

/**
 * 1. 实现了IntentScene枚举类型 => IDetectChain的映射
 * 2. 实现了IDetectChain并行池
 */
class SceneManager {

    /**
     * Set by init and read on the scheduler thread when a trigger fires. A trigger does nothing
     * while this is null.
     */
    private var app: Context? = null
    /**
     * Cleared by release, which makes any queued trigger or later disconnect do nothing.
     */
    private var settings: TriggerSettings? = null
    /**
     * Created lazily by getExecutor, then shut down and nulled by release.
     */
    private var detectPool: ExecutorService? = null
    private var schedulePool: ScheduledExecutorService? = null
    /**
     * Keyed by scene name. Scenes stay cached until release clears the map.
     */
    private val sceneMap = ConcurrentHashMap<String, IScene>()

    companion object {
        private const val TAG = "SceneManager"

        // Synchronized lazy initialisation means every caller shares one instance.
        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SceneManager()
        }

        val SCENE_STRATEGY_DEFAULT = arrayOf(
            TOKEN,EMAIL,WEB_URL,PHONE,BOOK,CURRENCY_RATE,
            ID_NUM, BANK_NUM, NER,
            SCHEDULE, ADDRESS, TRANSLATE
        )

    }

    /**
     * The first call for a name fixes the scene. Later calls with that name return the cached
     * scene and ignore the new context and types. For example, "DEFAULT" builds a DefaultScene
     * that never receives the types array, while an unlisted name such as "MAIL" builds a
     * CustomizeScene with them.
     */
    @Synchronized
    fun createScene(
        context: Context, name: String, types: Array<IntentType>?
    ): IScene {
        var scene = sceneMap[name]
        if (scene != null) return scene

        scene = when(name) {
            "CLIPBOARD" -> ClipboardScene(context)
            "SCREEN_OCR" -> ScreenOcrScene(context)
            "DEFAULT" -> DefaultScene(context)
            else -> CustomizeScene(context, name, types)
        }
        sceneMap[name] = scene
        return scene
    }

    /**
     * Goes by the enum constant's name, so a constant named CLIPBOARD, SCREEN_OCR or DEFAULT maps
     * to that built-in scene.
     */
    fun createScene(scene: IntentScene, context: Context): IScene {
        return createScene(context, scene.name, null)
    }

    private fun createDetector(type: IntentType, context: Context): IDetectChain {
        return createDetector(getNameByType(type), context)
    }

    /**
     * 根据检测算法名称创建检测算法实例
     */
    private fun createDetector(detectorName: String, context: Context): IDetectChain {
        // Unrecognised names fall back to UnknownDetector. This includes "unknown", which
        // getNameByType returns for UNKNOWN.
        return when (detectorName) {
            "TelPhoneDetector" -> TelPhoneDetector(context)
            "WebUrlDetector" -> WebUrlDetector(context)
            "EmailDetector" -> EmailDetector(context)
            "BookDetector" -> BookDetector(context)
            "CurrencyRateDetector" -> CurrencyRateDetector(context)
            "UnitDetector" -> UnitDetector(context)
            "ScheduleIntentDetector" -> ScheduleIntentDetector(context)
            "AddressIntentDetector" -> AddressIntentDetector(context)
            "NerIntentDetector" -> NerIntentDetector(context)
            "TokenDetector" -> TokenDetector(context)
            "LanIDDetector" -> LanIDDetector(context)
            else -> UnknownDetector(context)
        }
    }

    private fun getNameByType(it: IntentType): String {
        // Several types share a detector. All eight unit types map to UnitDetector, and ADDRESS,
        // NER, ID_NUM, BANK_NUM, FIGHT_NUM, TRAIN_NUM, EXPRESS_NUM and NAME map to
        // NerIntentDetector. The when is an exhaustive expression over the enum, so a new
        // IntentType needs a branch here.
        return when (it) {
            TOKEN -> "TokenDetector"
            EMAIL -> "EmailDetector"
            WEB_URL -> "WebUrlDetector"
            PHONE -> "TelPhoneDetector"
            BOOK -> "BookDetector"
            CURRENCY_RATE -> "CurrencyRateDetector"
            UNIT_WEIGHT,UNIT_LENGTH,UNIT_AREA,UNIT_VOLUME,UNIT_TEMPERATURE,
            UNIT_POWER, UNIT_SPEED, UNIT_PRESSURE -> "UnitDetector"
            SCHEDULE -> "ScheduleIntentDetector"
            SCHEDULE_COMPAT -> "ScheduleIntentDetector"
            ADDRESS -> "NerIntentDetector"
            NER -> "NerIntentDetector"
            ID_NUM -> "NerIntentDetector"
            BANK_NUM -> "NerIntentDetector"
            FIGHT_NUM -> "NerIntentDetector"
            TRAIN_NUM -> "NerIntentDetector"
            EXPRESS_NUM -> "NerIntentDetector"
            TRANSLATE -> "LanIDDetector"
            NAME -> "NerIntentDetector"
            SCHEDULE_ALL -> "ScheduleIntentDetector"
            UNKNOWN -> "unknown"
        }
    }

    /**
     * Groups types by detector name in first-seen order and drops repeated types. Example: [PHONE,
     * NER, ID_NUM, PHONE] gives TelPhoneDetector -> [PHONE], then NerIntentDetector -> [NER,
     * ID_NUM].
     */
    private fun normalizeTypeList(types: Array<IntentType>): LinkedHashMap<String, ArrayList<IntentType>> {
        val linkMap = linkedMapOf<String, ArrayList<IntentType>>()
        for (typeItem in types) {
            val name = getNameByType(typeItem)
            var list = linkMap[name]
            if (list == null) {
                list = arrayListOf()
                linkMap[name] = list
            }

            if (!list.contains(typeItem)) {
                list.add(typeItem)
            }
        }
        return linkMap
    }

    /**
     * 创建链 - 根据功能类型 => 执行算法的映射
     */
    fun createChain(typeList: Array<IntentType>, context: Context): IDetectChain? {
        // Links one new detector per distinct detector name through next, in normalizeTypeList
        // order, with temp tracking the tail. An empty type array returns null.
        var header: IDetectChain? = null
        var temp: IDetectChain? = null
        val detectorNames = normalizeTypeList(typeList)
        for (item in detectorNames.entries) {
            val chain = createDetector(item.key, context)

            if (header == null) {
                header = chain
            } else {
                temp?.next = chain
            }

            // Every grouped list holds at least one type, so each detector is limited to exactly
            // the types requested for it.
            if (!item.value.isNullOrEmpty()) {
                // 设置只支持指定的算法
                chain.setSupports(item.value)
            }

            temp = chain
        }

        IntentLog.d(TAG,"createChain ($header)")
        return header
    }

    fun createDetectorList(typeList: Array<IntentType>, context: Context): List<IDetectChain> {
        // Uses the same grouping as createChain, but the detectors stay unlinked so each can run
        // on its own thread.
        val detectorList = mutableListOf<IDetectChain>()
        val detectorNames = normalizeTypeList(typeList)

        for (item in detectorNames.entries) {
            val detector = createDetector(item.key, context)

            if (!item.value.isNullOrEmpty()) {
                detector.setSupports(item.value)
            }
            detectorList.add(detector)
        }
        IntentLog.d(TAG,"createsDetectorList ($detectorList)")
        return detectorList
    }

    /**
     * Synchronized so that concurrent first callers share one pool. The cached pool adds threads
     * as needed and names them Detect-0, Detect-1 and so on.
     */
    @Synchronized
    fun getExecutor(): ExecutorService {
        var tmpPool = detectPool
        if (tmpPool == null) {
            detectPool = Executors.newCachedThreadPool(object: ThreadFactory{
                private var index = 0
                override fun newThread(runnable: Runnable) : Thread {
                    return Thread(runnable, "Detect-${index++}")
                }
            })
            tmpPool = detectPool
        }
        return tmpPool!!
    }

    /**
     * Each call replaces the context and settings. With enableStartWhenInit, a one-thread
     * scheduler is created if missing and an init trigger (type 0) is queued after
     * startDelayWhenInit seconds. Otherwise the scheduler is shut down, and later restart triggers
     * cannot be queued.
     */
    @Synchronized
    fun init(context: Context, settings: TriggerSettings?, online: Boolean, local: Boolean) {
        this.app = context
        this.settings = settings

        if (settings != null && settings.enableStartWhenInit) {
            if (schedulePool == null) {
                schedulePool = Executors.newScheduledThreadPool(1) { r ->
                    Thread(r, "SceneManager-Trigger")
                }
            }
            // 0: 初始化触发
            triggerDelay(settings.startDelayWhenInit, 0)
        } else {
            destroySchedulePool()
        }

        // OnlineClient failures, including errors, are logged and swallowed so init still returns
        // normally.
        try {
            OnlineClient.INSTANCE.init(context, online, local)

        }catch (e: Throwable) {
            IntentLog.w(TAG, "init OnlineClient failed. ${e.message}")
        }
    }

    /**
     * Runs on the scheduler thread after timeout seconds, reading settings and context at fire
     * time. Type 0 is the init trigger and type 1 the restart after disconnect, and each is gated
     * by its own settings flag.
     */
    @Synchronized
    private fun triggerDelay(timeout: Long, type: Int) {
        schedulePool?.schedule(Runnable {
            settings?.let { setting ->

                val androidOS = Build.VERSION.SDK_INT
                val minOS = setting.minOSVersion
                // Skips the start when the device SDK level is below minOSVersion.
                if (androidOS < minOS) {
                    IntentLog.w(TAG, "triggerDelay cancel for os $androidOS <= $minOS")
                    return@Runnable
                }

                app?.let { app->
                    // 0: 初始化触发，1: 断连后重启触发
                    if ((type == 0 && !setting.enableStartWhenInit)
                        || (type == 1 && !setting.enableRestartWhenDisconnect)) {
                        return@Runnable
                    }

                    val startMinute = Utils.parseHourMinute(setting.startTime)
                    val endMinute = Utils.parseHourMinute(setting.endTime)
                    // A negative parse result means an unusable time, and the trigger gives up.
                    if (startMinute < 0 || endMinute < 0) {
                        return@Runnable
                    }

                    val curMinute = Utils.getCurHourMinute()
                    // The window is inclusive. With startMinute 480 and endMinute 1320, a
                    // curMinute of 1320 still starts and 1321 does not. If endMinute is below
                    // startMinute, no curMinute passes.
                    if (curMinute < startMinute || curMinute > endMinute) {
                        return@Runnable
                    }

                    // Passing callback lets a later disconnect queue a restart trigger.
                    AISingleton.INSTANCE.startSync(app,
                        setting.preLoad, IntentLog.isDebugMode(), callback)
                }
            }
        }, timeout, TimeUnit.SECONDS)
    }

    /**
     * Only disconnects trigger any action; connect and connect failure are ignored.
     */
    private val callback = object: b_2{

        override fun onServiceConnect() = Unit

        // If restarts are enabled and the scheduler exists, each disconnect queues a type 1
        // trigger after restartDelay seconds. That trigger re-checks the OS level and time window.
        override fun onServiceDisconnect() {
            IntentLog.d(TAG, "onServiceDisconnect")
            settings?.let {
                if (it.enableRestartWhenDisconnect) {
                    // 1: 断连后重启触发
                    triggerDelay(it.restartDelay, 1)
                }
            }
        }

        override fun onServiceConnectFailed(errorCode: Int) = Unit
    }

    @Synchronized
    fun release() {
        IntentLog.i(TAG, "release")

        // Every cached scene is released before the map is cleared, so the next createScene builds
        // fresh instances.
        sceneMap.onEach {
            it.value.release()
        }.clear()

        // shutdown lets running detections finish but accepts no new tasks. Nulling the field lets
        // getExecutor build a new pool afterwards.
        if (detectPool?.isShutdown == false) {
            try {
                detectPool?.run {
                    shutdown()
                }
            } catch (_: Exception) {

            } finally {
                detectPool = null
            }
        }

        // Cleared before the scheduler is destroyed, so a trigger still queued, or a later
        // disconnect, returns early.
        settings = null
        destroySchedulePool()
    }

    /**
     * Any Throwable becomes null, so callers cannot tell a failure from a null result.
     */
    fun getOnlineDisabled(): Array<IntentType>? {
        return try {
            OnlineClient.INSTANCE.getOnlineDisabled()
        } catch (e: Throwable) {
            null
        }
    }

    @Synchronized
    fun destroySchedulePool() {
        // Under the executor's default policy, delayed tasks already queued can still run after
        // shutdown. They return early once settings is null.
        if (schedulePool?.isShutdown == false) {
            try {
                schedulePool?.shutdown()

            } catch (_: Exception) {

            } finally {
                schedulePool = null
            }
        }
    }

}
