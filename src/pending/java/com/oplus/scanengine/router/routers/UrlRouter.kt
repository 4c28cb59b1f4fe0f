/*
 * Routes a URL scan result: a single route is dispatched through RouterUtils, and any other count
 * opens DialogRouterActivity unless the launcher package is on top. Each path reports a package to
 * ReportManager and calls onSuccess.
 */
package com.oplus.scanengine.router.routers

import android.content.Context
import com.oplus.scanengine.core.data.UrlResultParser
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.RouterUtils
import com.oplus.scanengine.router.ui.DialogRouterActivity
import com.oplus.scanengine.tools.statistics.ReportManager
import com.oplus.scanengine.tools.utils.LogUtils

class UrlRouter : IRouter<UrlResultParser> {

    override fun route(
        context: Context,
        entity: UrlResultParser,
        callback: IResultRouterCallback?
    ) {

        val routers = entity.getRouters()
        // Only exactly one route is dispatched directly, and zero routes take the dialog branch.
        // onSuccess follows at once, even while queued routing may still be running.
        if (routers.size == 1) {
            RouterUtils.routerIntent(context, entity, routers[0], callback)
            ReportManager.reportRouter(context, entity, routers[0].packageName)
            callback?.onSuccess()
        } else {
            val componentName = RouterUtils.getTopComponentName()
            if (!("com.android.launcher" == componentName?.packageName)) {
                DialogRouterActivity.start(context, entity)
                LogUtils.d("UrlRouter", "start MultiRouterActivity onSuccess")
            }
            ReportManager.reportRouter(context, entity, "com.coloros.ocrscanner")
            callback?.onSuccess()
        }
    }
}
