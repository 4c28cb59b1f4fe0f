/*
 * Singleton that roams a navigation address: inside a connection it builds a Notion from the
 * address and hands it to roamNotion, reporting -1000 if connecting fails.
 */
package com.oplus.travelengine.engine

import P8.ErrorCodes
import T8.NotionStatusListener
import android.content.Context
import com.oplus.travelengine.common.entity.AddressInfo

/**
 * A Notion engine that roams navigation addresses.
 */
object NotionEngine : BaseNotionEngine() {

    fun roamNaviAddress(context: Context, address: AddressInfo?, statusListener: NotionStatusListener) {
        connect(context, {
            roamNotion(context, buildNotion(address), statusListener)
            release()
        }, {
            statusListener.onStatus(-1000, ErrorCodes.message(-1000))
            release()
        })
    }
}
