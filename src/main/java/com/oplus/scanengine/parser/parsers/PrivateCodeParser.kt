/*
 * Turns a scan whose format is one of four private-code formats into router-based results. The
 * format picks two arrays: lookup keys for the router table, and the real package names paired
 * with them by index. For each key, the first stored router gets a result type, and the stored
 * setting for that package (or MultiApplicationUtils.isMultiApp when there is none) decides
 * whether one or two UrlParsedResult entries are built. No entries gives null, one is returned
 * directly, and several are wrapped in a MultiParsedResult.
 */
package com.oplus.scanengine.parser.parsers

import android.content.Context
import com.oplus.scanengine.common.data.AppSettingBean
import com.oplus.scanengine.common.data.BarcodeFormat
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.settings.SettingUtils
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.db.ScanEngineDBOperation
import com.oplus.scanengine.parser.utils.MultiApplicationUtils

class PrivateCodeParser(var context: Context) : ResultParser() {
    companion object {
        private const val TAG = "PrivateCodeParser"
    }

    override fun parse(theResult: QBarScanResult): ParsedResult? {
        // Both arrays stay null for any other format, which skips the lookup so parse returns
        // null.
        var routerUri: Array<String>? = null
        var realPackageName: Array<String>? = null
        when (theResult.mScanType) {
            BarcodeFormat.PRIVATE_CODE_WX//微信
            -> {
                routerUri =
                    arrayOf("private.code.wx")
                realPackageName =
                    arrayOf("com.tencent.mm")
            }
            BarcodeFormat.PRIVATE_CODE_ALIPAY//支付宝
            -> {
                routerUri =
                    arrayOf("private.code.alipay")
                realPackageName =
                    arrayOf("com.eg.android.AlipayGphone")
            }
            // This format has two entries, and index i of routerUri must match index i of
            // realPackageName.
            BarcodeFormat.PRIVATE_CODE_DY//抖音
            -> {
                routerUri =
                    arrayOf(
                        "private.code.douyin",
                        "private.code.douyin.lite"
                    )
                realPackageName =
                    arrayOf("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite")
            }
            BarcodeFormat.PRIVATE_CODE_TB//淘宝
            -> {
                routerUri =
                    arrayOf("private.code.taobao")
                realPackageName =
                    arrayOf("com.taobao.taobao")
            }
            else -> {}
        }
        var parsedResult: ParsedResult? = null
        routerUri?.let { identityList ->
            val db: ScanEngineDBOperation = ScanEngineDBOperation.getInstance(context)
            val resultList: ArrayList<UrlParsedResult> = ArrayList(2)
            val displayResult = theResult.mShowResult
            // Guards the index pairing below: a null or mismatched package array returns null
            // rather than reading out of range.
            if (realPackageName == null || identityList.size != realPackageName.size) {
                LogUtils.e(TAG, "size is incorrect")
                return null
            }
            for (i in identityList.indices) {
                val identity = identityList[i]
                val realPackage = realPackageName[i]
                // The routerUri string is the query key, not the real package name; a null list
                // adds nothing for this key.
                val routerList = db.queryRouterByPackageName(identity)
                routerList?.let {
                    LogUtils.d(TAG,"packageName = $identity,realPackageName=$realPackage,routerList.size = ${it.size}")
                    if (it.isNotEmpty() && realPackage.isNotEmpty()) {
                        val router = it[0]
                        // Only the first router row is used; types 1, 2 and 3 map to the three
                        // NET_ result types, and any other value adds no result.
                        val type = when (router.type) {
                            1 -> ParsedResultType.NET_ACTIVITY
                            2 -> ParsedResultType.NET_ACCESSIBILITY
                            3 -> ParsedResultType.NET_SCHEME
                            else -> null
                        }
                        // The stored setting is read only for the two package names tested below;
                        // every other package keeps null and takes the default branch.
                        var appSettingBean: AppSettingBean? = null
                        //微信、支付宝查询用户选择的打开方式
                        if ("com.tencent.mm" == realPackage || "com.eg.android.AlipayGphone" == realPackage) {
                            val packageList = ArrayList<String>(1)
                            packageList.add(realPackage)
                            val list = SettingUtils.getAppStateChoice(context, packageList)
                            if (list != null && list.isNotEmpty()) {
                                appSettingBean = list[0]
                            }
                        }
                        // The router from the query is changed in place, with url set to the
                        // scanned text and packageName to the real package, before results are
                        // built from it.
                        type?.let { resultType ->
                            router.url = displayResult
                            router.packageName = realPackage
                            var stateChoice: Int? = null
                            appSettingBean?.let {
                                stateChoice = it.stateChoice
                            }
                            LogUtils.d(TAG, "stateChoice = $stateChoice")
                            // A stateChoice of 1 gives one result flagged isBack, and 0 or -2
                            // gives one unflagged result. Null or any other value gives an
                            // unflagged result, plus a flagged one when isMultiApp is true.
                            if (stateChoice == 1) {
                                val qRouter = UrlParsedResult.toQRouter(resultType, displayResult, theResult.decodeImg, router)
                                qRouter.isBack = true
                                resultList.add(qRouter)
                            } else if (stateChoice == 0 || stateChoice == -2) {
                                val qRouter = UrlParsedResult.toQRouter(resultType, displayResult, theResult.decodeImg, router)
                                resultList.add(qRouter)
                            } else {
                                val qRouter = UrlParsedResult.toQRouter(resultType, displayResult, theResult.decodeImg, router)
                                resultList.add(qRouter)
                                if (MultiApplicationUtils.isMultiApp(context, realPackage)) {
                                    val qRouter2 = UrlParsedResult.toQRouter(resultType, displayResult, theResult.decodeImg, router)
                                    qRouter2.isBack = true
                                    resultList.add(qRouter2)
                                } else {
                                    LogUtils.d(TAG, "app is not back")
                                }
                            }
                        }
                    }
                }
            }
            // Results from all keys are pooled. For example, the two-key format with one router
            // each and no multi-app gives two results, which are wrapped.
            val resultSize = resultList.size
            LogUtils.d(TAG, "routerList.size = $resultSize")
            if (resultSize == 1) {
                parsedResult = resultList[0]
            } else if (resultSize > 1) {
                parsedResult = MultiParsedResult(displayResult, resultList)
            }
        }

        return parsedResult
    }
}
