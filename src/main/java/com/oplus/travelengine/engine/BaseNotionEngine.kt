/*
 * Packages a navigation address into a Notion, sends it through a NotionService binder, and relays
 * the resulting status to a NotionStatusListener. Subclasses call buildNotion and then roamNotion.
 * roamNotion connects, resolves the service proxy lazily and forwards each callback status through
 * a CallbackReference.
 */
package com.oplus.travelengine.engine

import N8.NotionService
import M8.NotionCallback
import P8.ErrorCodes
import P8.ExtrasKeys
import T8.NotionStatusListener
import android.content.Context
import com.oplus.travelengine.common.entity.Action
import com.oplus.travelengine.common.entity.ActionType
import com.oplus.travelengine.common.entity.AddressInfo
import com.oplus.travelengine.common.entity.Notion
import com.oplus.travelengine.listener.CallbackReference

/**
 * The base class for engines that roam notions through the notion service.
 */
abstract class BaseNotionEngine : TravelServiceEngine() {

    /**
     * Cached service proxy, cleared in onEngineConnected so the next resolveService call queries
     * the binder again.
     */
    private var mService: NotionService? = null

    private fun resolveService(): NotionService? {
        return mService ?: NotionService.Stub.fromBinder(service?.queryService(context.packageName, 0)).also {
            mService = it
        }
    }

    override fun onEngineConnected() {
        mService = null
    }

    /**
     * The address is stored under ExtrasKeys.ADDRESS even when it is null, and the final action is
     * always OCAR_NAVI.
     */
    fun buildNotion(addressInfo: AddressInfo?): Notion {
        return Notion().apply {
            extras = HashMap<String, Any?>(2).apply {
                put(ExtrasKeys.ADDRESS, addressInfo)
            }
            finalAction = Action().apply {
                action = ActionType.OCAR_NAVI.name
            }
        }
    }

    fun roamNotion(context: Context, notion: Notion, statusListener: NotionStatusListener) {
        val reference = CallbackReference(statusListener)
        connect(context, {
            resolveService()?.roam(object : NotionCallback.Stub() {
                override fun onResult(status: Int) {
                    reference.dispatch { it?.onStatus(status, ErrorCodes.message(status)) }
                }
            }, notion)
        }, {
            // On the connection-failure path, this reports -1000 with its ErrorCodes message and
            // then releases the engine.
            reference.dispatch { it?.onStatus(-1000, ErrorCodes.message(-1000)) }
            release()
        })
    }
}
