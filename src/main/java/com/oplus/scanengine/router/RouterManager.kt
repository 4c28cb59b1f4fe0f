/*
 * Turns parse results into router data and passes each one to a router chosen by its result type.
 * buildStructure maps each ParseData subtype to a matching RouterData subtype, then copies the
 * back flag, the NV21 bytes and the scan rect. route then gets a new router from buildRouter and
 * calls it. route also records in selectDefaultApp whether the current result has the DEFAULT
 * type.
 */
package com.oplus.scanengine.router

import android.content.Context
import com.oplus.scanengine.common.data.AddressBookParserData
import com.oplus.scanengine.common.data.ComplexParseData
import com.oplus.scanengine.common.data.InsecurityParseData
import com.oplus.scanengine.common.data.MultiParseData
import com.oplus.scanengine.common.data.ParseData
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.data.UrlParseData
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.data.AddressBookRouterData
import com.oplus.scanengine.router.data.InsecurityRouterData
import com.oplus.scanengine.router.data.MultiRouterData
import com.oplus.scanengine.router.data.PagesRouterData
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.data.UrlRouterData
import com.oplus.scanengine.router.routers.AlipayRouter
import com.oplus.scanengine.router.routers.BarCodeRouter
import com.oplus.scanengine.router.routers.BrowserRouter
import com.oplus.scanengine.router.routers.CalendarRouter
import com.oplus.scanengine.router.routers.CameraTextRouter
import com.oplus.scanengine.router.routers.ContactRouter
import com.oplus.scanengine.router.routers.DefaultRouter
import com.oplus.scanengine.router.routers.DouYinRouter
import com.oplus.scanengine.router.routers.EmailAddressRouter
import com.oplus.scanengine.router.routers.GEORouter
import com.oplus.scanengine.router.routers.IcbcRouter
import com.oplus.scanengine.router.routers.InsecurityRouter
import com.oplus.scanengine.router.routers.JingDongRouter
import com.oplus.scanengine.router.routers.MeiTuanRouter
import com.oplus.scanengine.router.routers.MicrosoftRouter
import com.oplus.scanengine.router.routers.MobileMovingRouter
import com.oplus.scanengine.router.routers.MultipleRouter
import com.oplus.scanengine.router.routers.NetAccessibilityRouter
import com.oplus.scanengine.router.routers.NetActivityRouter
import com.oplus.scanengine.router.routers.NetSchemeRouter
import com.oplus.scanengine.router.routers.NoneRouter
import com.oplus.scanengine.router.routers.PinDuoDuoRouter
import com.oplus.scanengine.router.routers.QQRouter
import com.oplus.scanengine.router.routers.SMSRouter
import com.oplus.scanengine.router.routers.TaoBaoRouter
import com.oplus.scanengine.router.routers.TelRouter
import com.oplus.scanengine.router.routers.TextRouter
import com.oplus.scanengine.router.routers.WalletRouter
import com.oplus.scanengine.router.routers.WeChatRouter
import com.oplus.scanengine.router.routers.WifiRouter

object RouterManager {
    private const val TAG = "RouterManager"

    /**
     * Overwritten by every route call. It is true only while the last routed entity had the
     * DEFAULT type.
     */
    var selectDefaultApp = false
    /**
     * Creates a new router on each call. Routers typed for a RouterData subtype are cast without a
     * runtime check, so the entity passed later must be of the class that router expects. Types
     * not listed fall back to BrowserRouter, the same router as URI.
     */
    @Suppress("UNCHECKED_CAST")
    private fun buildRouter(routerType: ParsedResultType): IRouter<RouterData> {
        return when (routerType) {
            ParsedResultType.WIFI -> WifiRouter()
            ParsedResultType.TEXT -> TextRouter()
            ParsedResultType.CAMERA_TEXT -> CameraTextRouter()
            ParsedResultType.BARCODE -> BarCodeRouter()
            ParsedResultType.URI -> BrowserRouter()
            ParsedResultType.NONE -> NoneRouter()
            ParsedResultType.DEFAULT -> DefaultRouter()
            ParsedResultType.MOBILE_MOVING -> MobileMovingRouter()
            ParsedResultType.ALIPAY -> AlipayRouter()
            ParsedResultType.QQ -> QQRouter()
            ParsedResultType.ADDRESSBOOK -> ContactRouter() as IRouter<RouterData>
            ParsedResultType.WECHAT -> WeChatRouter()
            ParsedResultType.ICBC -> IcbcRouter()
            ParsedResultType.MEITUAN -> MeiTuanRouter()
            ParsedResultType.GEO -> GEORouter()
            ParsedResultType.UNIONPAY -> WalletRouter()
            ParsedResultType.PINDUODUO -> PinDuoDuoRouter()
            ParsedResultType.TAOBAO -> TaoBaoRouter()
            ParsedResultType.JINGDONG -> JingDongRouter()
            ParsedResultType.DOUYIN -> DouYinRouter()
            ParsedResultType.EMAIL_ADDRESS -> EmailAddressRouter()
            ParsedResultType.SMS -> SMSRouter()
            ParsedResultType.TEL -> TelRouter()
            ParsedResultType.CALENDAR -> CalendarRouter()
            ParsedResultType.MICROSOFT -> MicrosoftRouter()
            ParsedResultType.MULTI -> MultipleRouter() as IRouter<RouterData>
            ParsedResultType.NET_SCHEME -> NetSchemeRouter() as IRouter<RouterData>
            ParsedResultType.NET_ACTIVITY -> NetActivityRouter() as IRouter<RouterData>
            ParsedResultType.NET_ACCESSIBILITY -> NetAccessibilityRouter() as IRouter<RouterData>
            ParsedResultType.INSECURITY -> InsecurityRouter()
            else -> BrowserRouter()
        }
    }

    /**
     * 解析向路由转化
     */
    fun buildStructure(entity:ParseData) : RouterData{
        LogUtils.d(TAG, "buildStructure type=${entity.type}")
        // Branch order matters because when takes the first is-check that matches. A subtype must
        // stay above any of its supertypes, and anything that matches no branch becomes a plain
        // RouterData.
        val routerData: RouterData = when (entity) {
            is MultiParseData -> {
                LogUtils.d(TAG, "buildStructure is MultiParseData")
                // Each child URL entry becomes its own UrlRouterData and keeps its own back flag.
                // The NV21 bytes and the rect are shared from the parent entity.
                val list = ArrayList<UrlRouterData>(entity.routers.size)
                entity.routers.forEach {
                    LogUtils.d(TAG,"buildStructure it.isBack = ${it.isBack}")
                    val routerData = UrlRouterData(
                        it.type, it.displayResult, it.parsedImg, entity.entity,
                        it.urlInfo, it.wxRouteType, it.isBack
                    )
                    routerData.originByteArray = entity.originNv21
                    routerData.rect = entity.scanResultRect
                    list.add(routerData)
                }
                // The parent wraps the child list. Its own back flag, bytes and rect are assigned
                // after the when.
                MultiRouterData(entity.displayResult, entity.parsedImg, entity.entity, list)
            }

            is ComplexParseData -> {
                LogUtils.d(TAG, "buildStructure is ComplexParseData,${entity.diff}")
                PagesRouterData(
                    entity.type,
                    entity.displayResult,
                    entity.diff,
                    entity.appletName,
                    entity.parsedImg,
                    entity.entity
                )
            }

            is UrlParseData -> {
                LogUtils.d(TAG, "buildStructure is UrlParseData")
                // isBack is not passed to the constructor; isAppBack is set after the when, as for
                // every other branch.
                UrlRouterData(
                    entity.type,
                    entity.displayResult,
                    entity.parsedImg,
                    entity.entity,
                    entity.urlInfo,
                    entity.wxRouteType
                )
            }

            is InsecurityParseData -> {
                LogUtils.d(TAG, "buildStructure is InsecurityParseData")
                InsecurityRouterData(
                    entity.type,
                    entity.displayResult,
                    entity.parsedImg,
                    entity.entity,
                    entity.insecurityType
                )
            }

            is AddressBookParserData -> {
                LogUtils.d(TAG, "buildStructure is AddressBookParserData")
                // The address-book data class does the conversion. The three shared fields are
                // still assigned after it returns.
                AddressBookRouterData.toRouterData(entity)
            }

            else -> {
                LogUtils.d(TAG, "buildStructure is RouterData")
                RouterData(
                    entity.type,
                    entity.displayResult,
                    entity.parsedImg,
                    entity.entity
                )
            }
        }
        // Applied to the result of every branch, the multi parent included, so these three fields
        // always come from the top-level ParseData.
        routerData.isAppBack = entity.isBack
        routerData.originByteArray = entity.originNv21
        routerData.rect = entity.scanResultRect
        return routerData
    }


    fun route(context: Context, entity:RouterData, callback: IResultRouterCallback?) {
        LogUtils.i(TAG, "routerType: ${entity.type}\nDisplayResult:${entity.displayResult}")
        // Set before the router runs, so code that reads this flag during routing sees the type of
        // the current entity.
        selectDefaultApp = entity.type == ParsedResultType.DEFAULT
        buildRouter(entity.type).run {
            // Inside run the IRouter is the receiver, so this call goes to the router's own route
            // and does not recurse into RouterManager.route.
            route(context, entity, callback)
        }
    }
}
