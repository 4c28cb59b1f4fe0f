/*
 * Routes plain-text results by handing them to the callback's onJump with type "type_text", rather
 * than starting an activity itself.
 */
package com.oplus.scanengine.router.routers

import android.content.Context
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.ui.DialogRouterActivity
import com.oplus.scanengine.router.ui.DialogServerRouterActivity
import com.oplus.scanengine.router.utils.RouterUtils

internal class TextRouter : IRouter<RouterData> {
    companion object {
        private const val TAG = "TextRouter"
    }

    override fun route(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        try {
            // If the top component's package is "com.android.launcher", the route fails with that
            // package and no jump happens. A null top component skips this check.
            if ("com.android.launcher" == RouterUtils.getTopComponentName()?.packageName) {
                callback?.onFail(
                    Exception("router " +
                            "package name incorrect"), "com.android.launcher")
                return
            }
            // Both dialog activities get the same callback in their companion fields before
            // onJump. A null callback sets both fields to null and skips onJump.
            DialogRouterActivity.callback = callback
            DialogServerRouterActivity.callback = callback
            callback?.onJump("type_text", entity.displayResult, "") ?: Unit
            LogUtils.d(TAG, "start TextShowActivity onSuccess")
        } catch (e: Exception) {
            callback?.onFail(e, "")
            LogUtils.e(TAG, "start TextShowActivity onFail: $e")
        }
    }
}
