/*
 * Chooses how to handle a scan that maps to several possible routers, branching on the size of
 * entity.routers. With no entries it falls back to the browser for the raw text. With exactly one
 * it re-enters RouterManager with that entry. With more it parks the entity and callback in static
 * fields of both dialog activities and asks the caller, through onJump, to show the choice.
 */
package com.oplus.scanengine.router.routers

import android.content.Context
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.RouterManager
import com.oplus.scanengine.router.data.MultiRouterData
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.ui.DialogRouterActivity
import com.oplus.scanengine.router.ui.DialogServerRouterActivity
import com.oplus.scanengine.router.utils.RouterUtils

class MultipleRouter : IRouter<MultiRouterData> {
    override fun route(context: Context, entity: MultiRouterData, callback: IResultRouterCallback?) {
        val list = entity.routers
        LogUtils.d(TAG, "route: entity = $entity , size = ${list.size}")
        when {
            list.isNullOrEmpty() -> {
                LogUtils.d(TAG, "getRoutersList isNullOrEmpty, use BrowserRouter")
                // Rebuilds a plain URI-typed RouterData from the display text, bitmap and image
                // bytes so BrowserRouter can take it, and keeps the caller's callback.
                val data = RouterData(ParsedResultType.URI, entity.displayResult, entity.displayBitmap, entity.imgByteArray)
                BrowserRouter().route(context, data, callback)
            }

            list.size == 1 -> {
                RouterManager.route(context, list[0], callback)
            }

            else -> {
                val componentName = RouterUtils.getTopComponentName()
                // When the top component belongs to the launcher package, no chooser is offered
                // and onFail reports that package name.
                if ("com.android.launcher" == componentName?.packageName) {
                    callback?.onFail(
                        Exception("router package name incorrect"),
                        RouterUtils.getTopComponentName()?.packageName
                    )
                } else {
                    // NetRouter's permission path writes these same static fields, so each later
                    // call overwrites whatever an earlier one stored.
                    DialogRouterActivity.tempParser = entity
                    DialogRouterActivity.callback = callback
                    DialogServerRouterActivity.tempParser = entity
                    DialogServerRouterActivity.callback = callback
                    callback?.onJump("type_multi", "", "")
                    LogUtils.d(TAG, "start MultiRouterActivity onSuccess")
                }
            }
        }
    }
    
    companion object {
        private const val TAG = "MultipleRouter"
    }
}
