package com.oplus.scanengine.router.routers

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.ReportManager
import com.oplus.scanengine.router.data.PagesRouterData
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.data.UrlRouterData
import com.oplus.scanengine.router.utils.AccessibilityUtil
import com.oplus.scanengine.router.utils.RouterUtils

/**
 * Opens Alipay for a scanned result, choosing a detail page, an applet or Alipay's own scanner by
 * the diff value.
 */
class AlipayRouter : IRouter<RouterData> {
    companion object {
        private const val TAG = "AlipayRouter"
        const val APP_PKG_NAME = "com.eg.android.AlipayGphone"
        const val ALI_CLASS_NAME = "com.alipay.mobile.nebulax.integration.mpaas.activity.NebulaActivity"
        private const val URI_PREFIX_ALIPAY = "alipayqr://platformapi/startapp?appId=20000067&url="
        private const val URI_SCAN_ALIPAY = "alipayqr://platformapi/startapp?saId=10000007"
        private const val URI_APPLET = "https://render.alipay.com/p/s/i/?scheme=alipays://platformapi/startapp?appId="
        private const val NAME_SICHUAN_JKM = "SICHUAN_JKM"
        private const val NAME_CHONGQING_JKM = "CHONGQING_JKM"
        private const val NAME_BEIJING_JKM = "BEIJING_JKM"
        private val APPLET_LIST = arrayListOf(NAME_SICHUAN_JKM, NAME_CHONGQING_JKM, NAME_BEIJING_JKM)
        private const val CONTENT_TYPE_SCAN = 0
        private const val CONTENT_TYPE_DETAIL = 1
        private const val CONTENT_TYPE_APPLET = 2
    }

    var mWidgetName = "android.widget.Button"
    var mWidgetText = "扫场所码 "

    override fun route(
        context: Context,
        entity: RouterData,
        callback: IResultRouterCallback?,
    ) {
        LogUtils.d(TAG, "entity = ${entity.type}")
        // Stops here when checkRouter rejects the entity; any report to callback in that case is
        // left to checkRouter.
        if (!RouterUtils.checkRouter(context, APP_PKG_NAME, entity, callback)) {
            return
        }

        // Normalises the entity to PagesRouterData. A UrlRouterData always gets diff 1, the detail
        // page. Any other non-pages entity gets 0, which falls through to the scanner.
        val pagesData = when (entity) {
            is PagesRouterData -> entity
            is UrlRouterData -> PagesRouterData(entity.type, entity.displayResult, 1)
            else -> PagesRouterData(entity.type, entity.displayResult, 0)
        }
        LogUtils.d(TAG, "diff = ${pagesData.diff}")
        // Any diff other than 1 or 2 opens the Alipay scanner.
        when (pagesData.diff) {
            CONTENT_TYPE_DETAIL -> jumpDetail(context, pagesData, callback)
            CONTENT_TYPE_APPLET -> startApplet(context, pagesData, callback)
            else -> startScan(context, callback)
        }
    }

    private fun jumpDetail(context: Context, data: PagesRouterData, callback: IResultRouterCallback?) {
        if ("SCAN_DEFAULT" == data.displayResult) {
            ReportManager.reportRouter(context, data, APP_PKG_NAME)
        }
        try {
            callback?.onSuccess(APP_PKG_NAME)
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            // displayResult is appended as is, so it must already be usable as the url parameter
            // of this link.
            val uri = Uri.parse(URI_PREFIX_ALIPAY + data.displayResult)
            intent.data = uri
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
            LogUtils.d(TAG, "jump detail activity onSuccess")
        } catch (e: Exception) {
            callback?.onFail(e, APP_PKG_NAME)
            LogUtils.e(TAG, "jump detail activity onFail: $e")
        }
    }

    private fun startApplet(context: Context, data: PagesRouterData, callback: IResultRouterCallback?) {
        try {
            // The applet link is nested inside Alipay's url parameter, and displayResult completes
            // the appId at its end.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("$URI_PREFIX_ALIPAY$URI_APPLET${data.displayResult}"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            callback?.onSuccess(APP_PKG_NAME)
            LogUtils.d(TAG, "start applet, onSuccess")

            //start JkmApplet direct service
            if (APPLET_LIST.contains(data.appletName)) {
                val map = HashMap<String, String>()
                // Each listed applet sets both the widget class and its visible text. Both are
                // then passed to AccessibilityUtil under the accessibility_widget_* keys.
                when (data.appletName) {
                    NAME_SICHUAN_JKM -> {
                        mWidgetName = "android.widget.Button"
                        mWidgetText = "扫场所码 "
                    }
                    NAME_CHONGQING_JKM -> {
                        mWidgetName = "android.widget.TextView"
                        mWidgetText = "扫描"
                    }
                    NAME_BEIJING_JKM -> {
                        mWidgetName = "android.view.View"
                        mWidgetText = "本人信息扫码登记"
                    }
                }
                map["accessibility_widget_name"] = mWidgetName
                map["accessibility_widget_text"] = mWidgetText
                // This runs after onSuccess was sent, so an exception here also produces onFail
                // for the same route.
                AccessibilityUtil.startFunction(context, APP_PKG_NAME, ALI_CLASS_NAME, map)
                LogUtils.d(TAG, "start direct service, onSuccess")
            }
        } catch (e: Exception) {
            callback?.onFail(e, APP_PKG_NAME)
            LogUtils.e(TAG, "start applet, onFail: $e")
        }
    }

    /**
     * Opens Alipay's own scan page; the scanned content is not passed on.
     */
    private fun startScan(context: Context, callback: IResultRouterCallback?) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            val uri = Uri.parse(URI_SCAN_ALIPAY)
            intent.data = uri
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
            callback?.onSuccess(APP_PKG_NAME)
            LogUtils.d(TAG, "start scan onSuccess")
        } catch (e: Exception) {
            callback?.onFail(e, APP_PKG_NAME)
            LogUtils.e(TAG, "start scan onFail: $e")
        }
    }
}
