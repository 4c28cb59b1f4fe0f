/*
 * A lazily created singleton that passes scan results to RouterManager and forwards the report and
 * configuration switches. Both router overloads do their work inside the ui helper. routerConfig
 * lives in the companion object, so setConfig replaces it for every user of Router.
 */
package com.oplus.scanengine.router

import android.content.Context
import com.oplus.scanengine.common.data.ParseData
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.common.utils.ui
import com.oplus.scanengine.router.data.RouterConfig
import com.oplus.scanengine.router.data.RouterData

class Router private constructor() {

    companion object {
        const val TAG = "Router"

        val instance: Router by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LogUtils.d(TAG, "Router instance")
            Router()
        }

        /**
         * Renamed on the JVM because the getter of the instance property already has the signature
         * getInstance().
         */
        @JvmName("obtainInstance")
        fun getInstance(): Router = instance
        var routerConfig: RouterConfig = RouterConfig(true)
    }

    fun router(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        ui {
            RouterManager.route(context, entity, callback)
        }
    }

    fun router(context: Context, entity: ParseData, callback: IResultRouterCallback?) {
        ui {
            val routerData = RouterManager.buildStructure(entity)
            // buildStructure does not copy codeCount, so it is set here before routing.
            routerData.codeCount = entity.codeCount
            RouterManager.route(context, routerData, callback)
        }
    }

    fun openReport(isOpen: Boolean){
        ReportManager.setOpenState(isOpen)
    }

    fun setConfig(config: RouterConfig){
        routerConfig = config
    }
}
