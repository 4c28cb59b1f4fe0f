/*
 * Hands out one shared, lazily created instance of each text client (language identification, NER,
 * address, schedule) so detectors reuse a client until it is released. Each create method builds
 * its client on the first call and returns the cached one after that. The matching release stops
 * the client and drops the reference, so the next create builds a new one. startSync initializes
 * the clients that a set of intent types needs, then starts AiUnitManager.
 */
package com.oplus.ointent.rensalia

import android.content.Context
import com.oplus.rensalia.core.callback.b_2
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.utils.IntentLog
import app.ai.textclient.AddressClient
import app.ai.textclient.LanguageIdClient
import app.ai.textclient.NerClient
import app.ai.textclient.ScheduleClient
import unitcore.AiUnitManager
import kotlin.LazyThreadSafetyMode

class AISingleton {

    private var ner: NerClient? = null
    private var language: LanguageIdClient? = null
    private var address: AddressClient? = null
    private var schedule:ScheduleClient? = null

    companion object {
        private const val TAG = "AISingleton"

        val INSTANCE: AISingleton by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { AISingleton() }
    }

    @Synchronized
    fun createLanguageClient(context: Context): LanguageIdClient {
        if (language == null) {
            language = LanguageIdClient(context)
        }
        return language!!
    }

    @Synchronized
    fun releaseLanguageClient() {
        // Stops the client before dropping it; releasing when nothing was created does nothing.
        language?.stopAndClear()
        language = null
    }

    @Synchronized
    fun createNerClient(context: Context): NerClient {
        if (ner == null) {
            ner = NerClient(context, "ner_text_intent")
        }
        return ner!!
    }

    @Synchronized
    fun releaseNerClient() {
        ner?.stopAndClear()
        ner = null
    }

    @Synchronized
    fun createAddressClient(context: Context): AddressClient {
        if (address == null) {
            address = AddressClient(context)
        }
        return address!!
    }

    @Synchronized
    fun releaseAddressClient() {
        address?.stopAndClear()
        address = null
    }

    @Synchronized
    fun createScheduleClient(context: Context): ScheduleClient {
        if (schedule == null) {
            schedule = ScheduleClient(context)
        }
        return schedule!!
    }

    @Synchronized
    fun releaseScheduleClient() {
        schedule?.stopAndClear()
        schedule = null
    }

    /**
     * Not synchronized, since it reads only AiUnitManager state and touches no cached client.
     */
    fun isInited(): Boolean {
        return AiUnitManager.Instance.isInited()
    }

    @Synchronized
    fun startSync(context: Context, typeArr: Array<IntentType>, isSync: Boolean, callback: b_2) {
        IntentLog.i(TAG, "startSync ${typeArr.contentToString()}")
        // Tracks the clients already initialized in this call: [SCHEDULE, SCHEDULE_COMPAT,
        // ADDRESS, NER] runs initSync once for schedule and once for NER.
        val map = HashMap<String, Boolean>()
        typeArr.forEach { intent ->
            when (intent) {
                IntentType.SCHEDULE, IntentType.SCHEDULE_COMPAT -> {
                    if (map.get("nlp_schedule") == true) return@forEach
                    createScheduleClient(context).initSync()
                    map["nlp_schedule"] = true
                }

                // ADDRESS and the number types all initialize the NER client; the address client
                // is never initialized here.
                IntentType.NER, IntentType.ID_NUM, IntentType.BANK_NUM, IntentType.FIGHT_NUM,
                IntentType.TRAIN_NUM, IntentType.EXPRESS_NUM, IntentType.ADDRESS -> {
                    if (map.get("ner_text_intent") == true) return@forEach
                    createNerClient(context).initSync()
                    map["ner_text_intent"] = true
                }
                else -> {}
            }
        }
        // The manager starts only after client initialization, with the callback and isSync passed
        // through unchanged.
        val manager = AiUnitManager.Instance
        manager.start(context, callback, isSync)
    }

}
