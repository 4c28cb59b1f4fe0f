/*
 * Turns scanned text that is a URL, or passes the isTeamTalk test, into jump targets using Router
 * rows that the scan engine database matches to the text. If the first router carries package name
 * "0", an insecurity result comes back at once. Otherwise routers are indexed by package and saved
 * app settings are attached. Step one then applies the user's saved choice when only the three
 * flagged wallet packages matched. If that adds nothing, step two builds one entry per package for
 * a chooser. checkFollowRedirectsParam may rewrite a router's paramsArray first, and any exception
 * makes parse return null.
 */
package com.oplus.scanengine.parser.parsers

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.settings.SettingUtils
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.common.utils.ReadJsonUntil
import com.oplus.scanengine.db.ScanEngineDBOperation
import com.oplus.scanengine.db.data.Router
import com.oplus.scanengine.http.HttpHelper
import com.oplus.scanengine.parser.utils.MultiApplicationUtils

class UriParser(var context: Context) : ResultParser() {
    /**
     * Maps Router.type to a result type: 1 and 2 map directly, 3 gives QQ only for one fixed
     * package and NET_SCHEME otherwise, and any other value gives null so the caller skips that
     * router. Step one passes no packageName, so type 3 always gives NET_SCHEME there.
     */
    private fun buildParsedResultType(routerType: Int, packageName: String? = null) : ParsedResultType? {
        LogUtils.d(TAG, "buildParsedResultType $routerType")
        return when (routerType) {
            1 -> ParsedResultType.NET_ACTIVITY
            2 -> ParsedResultType.NET_ACCESSIBILITY
            3 -> if (packageName == "com.tencent.mobileqq") ParsedResultType.QQ else ParsedResultType.NET_SCHEME
            else -> null
        }
    }

    private fun isUrl(link: String): Boolean {
        val parse: Uri = Uri.parse(link)
        return (!TextUtils.isEmpty(parse.scheme) && !TextUtils.isEmpty(parse.authority))
    }

    /**
     * 扫描二维码返回的数据匹配请求后部分URL
     */
    private fun checkFollowRedirectsParam(router: Router) {
        val params = router.params
        val url = router.url
        // Only a router with a url whose params string contains followRedirects is checked, and
        // the JSON is read only after this substring test. When the value is "1", the method
        // either stores redirect-specific params in router.paramsArray and returns, or throws; any
        // other value leaves the router unchanged.
        if (url != null && params.contains("followRedirects")) {
            val data = ReadJsonUntil.readJsonValue(params, "followRedirects", "Int")
            LogUtils.d(TAG, "checkFollowRedirectsParam ,$data")
            if ("1" == data) {
                val redirectsUrl = HttpHelper.getInstance().getRedirectsUrlByGet(url)
                LogUtils.d(TAG, "try to follow redirects url, $url , $redirectsUrl")
                // The redirect is accepted only if it differs from the original and has a scheme
                // and authority; a same-URL result, an invalid target, or a null or empty params
                // lookup all fall through to the throw.
                if (url != redirectsUrl && isUrl(redirectsUrl)) {
                    //添加重定向参数
                    val paramsArray = ScanEngineDBOperation.getInstance(context)
                        .checkRedirectsUrlRouters(url, redirectsUrl)
                    if (paramsArray != null && paramsArray.isNotEmpty()) {
                        LogUtils.d(TAG, "redirects paramsArray = $paramsArray")
                        router.paramsArray = paramsArray
                        return
                    }
                }
                // Not caught here: it reaches the catch in parse, which logs it and returns null,
                // so one failing router drops the whole result.
                throw Exception("Redirects error ")
            }
        }
    }

    /**
     * Accepts text that starts with a fixed query-style prefix or contains either of two
     * hard-coded hosts, so parse handles it even when isUrl rejects it.
     */
    private fun isTeamTalk(link: String): Boolean {
        val result = link.startsWith("t=jump&") || link.contains("talk.corp.example")
                || link.contains("office.corp.example")
        if (result) {
            LogUtils.d(TAG, "this is team talk url")
        }
        return result
    }

    /**
     * Returns null for text that is neither URL nor team-talk, for a null or empty router list,
     * when no router yields a result, or on any exception inside the try.
     */
    override fun parse(theResult: QBarScanResult): ParsedResult? {
        val mCalledText = theResult.mShowResult
        val isUrl = isUrl(mCalledText)
        if (isUrl || isTeamTalk(mCalledText)) {
            LogUtils.d(TAG, "parse img: ${theResult.decodeImg}")
            try {
                val routerList: ArrayList<UrlParsedResult> = arrayListOf()
                val routers: List<Router>? =
                    ScanEngineDBOperation.getInstance(context).checkRouters(mCalledText)
                if (routers != null) {
                    if (routers.isEmpty()) {
                        LogUtils.d(TAG, "checkRouters list is empty")
                        return null
                    }
                    val router: Router = routers[0]
                    // Only the first router is checked for the insecure marker; on a match no
                    // other router is considered.
                    if (router.packageName == "0") {//不安全
                        LogUtils.d(TAG, "$mCalledText: is not security")
                        return InsecurityParsedResult(
                            ParsedResultType.INSECURITY,
                            router.params,
                            mCalledText
                        )
                    }
                    LogUtils.d(TAG, "checkRouters welcome")
                    //拆分是否标准化支付
                    var isSubWalletOrHeyTap = false
                    var isTenCentWallet = false
                    var isAlipayWallet = false
                    var isOther = false
                    // Keyed by package name, so a later router with the same package replaces an
                    // earlier one, and step two builds at most one entry per package.
                    val routerMap: MutableMap<String, RouterConfigBean> =
                        HashMap(routers.size)
                    //步骤一:先根据限制判断是否拦截跳转，不需要二次弹窗
                    val packageNameList: ArrayList<String> = ArrayList(routers.size)
                    // Only the three wallet packages are collected for the settings lookup; any
                    // other package just sets isOther.
                    for (item in routers) {
                        val packageName = item.packageName
                        val routerConfigBean = RouterConfigBean(packageName, item, null)
                        routerMap[packageName] = routerConfigBean
                        when (packageName) {
                            "com.eg.android.AlipayGphone" -> {
                                isAlipayWallet = true
                                packageNameList.add(packageName)
                            }
                            "com.tencent.mm" -> {
                                isTenCentWallet = true
                                packageNameList.add(packageName)
                            }
                            "com.finshell.wallet" -> {
                                isSubWalletOrHeyTap = true
                                packageNameList.add(packageName)
                            }
                            else -> {
                                isOther = true
                            }
                        }
                        LogUtils.d(TAG, "router =$item")
                    }
                    // Settings are read only when at least one wallet package matched; otherwise
                    // appSettingList stays null and step one cannot run.
                    val appSettingList = if (packageNameList.size > 0) {
                        SettingUtils.getSettingDataByPackages(
                            context,
                            packageNameList.toSet()
                        )
                    } else {
                        null
                    }
                    val list = appSettingList?.appList
                    if (list != null) {
                        // Each returned setting is attached to the bean of the same package;
                        // settings for packages absent from routerMap are ignored.
                        for (item in list) {
                            val packageName = item.packageName
                            val routerConfigBean = routerMap[packageName]
                            routerConfigBean?.appSettingBean = item
                        }
                    }
                    LogUtils.d(
                        TAG,
                        ("app class = " + isAlipayWallet) + ("," + isTenCentWallet) + ("," + isSubWalletOrHeyTap) + ("," + isOther)
                    )
                    when {
                        // Step one needs settings, both isAlipayWallet and isTenCentWallet, and no
                        // non-wallet package; isSubWalletOrHeyTap may be either value.
                        appSettingList != null && isAlipayWallet && isTenCentWallet && !isOther -> {  //限制跳转1：支付码
                            LogUtils.d(TAG, "this is pay code")
                            val choicePackage = appSettingList.selectPackageName
                            val needBackToLook = appSettingList.extraChoice
                            LogUtils.d(
                                TAG,
                                "setting " + choicePackage + ',' + list?.size + ',' + needBackToLook
                            )
                            // The saved choice is used only if it is not "package_default", names
                            // the isSubWalletOrHeyTap package only when that package matched, and,
                            // whenever that package matched, extraChoice is true. Example: with
                            // isSubWalletOrHeyTap true and extraChoice false nothing is added, so
                            // step two builds the dialog.
                            if ((choicePackage != "com.finshell.wallet" || isSubWalletOrHeyTap)
                                && choicePackage != "package_default"
                                && (!isSubWalletOrHeyTap || (isSubWalletOrHeyTap && needBackToLook))
                            ) {
                                // A chosen package with no router in this scan finds no bean, and
                                // step one adds nothing.
                                val routerConfigBean = routerMap[choicePackage]
                                if (routerConfigBean != null) {
                                    val router = routerConfigBean.router
                                    val appSetting = routerConfigBean.appSettingBean
                                    val stateChoice = appSetting?.stateChoice
                                    LogUtils.d(
                                        TAG,
                                        "select: $choicePackage , $stateChoice"
                                    )
                                    val parsedResultType =
                                        buildParsedResultType(router.type)
                                    if (parsedResultType != null) {
                                        //检查扫码结果是否需要请求后续参数
                                        checkFollowRedirectsParam(router)
                                        val qRouter: UrlParsedResult =
                                            UrlParsedResult.toQRouter(
                                                parsedResultType,
                                                mCalledText,
                                                theResult.decodeImg,
                                                router
                                            )
                                        // 1 adds one result marked isBack, 0 or -2 add one plain
                                        // result, and -1 adds a plain result plus a back-marked
                                        // second one when isMultiApp is true. Null or any other
                                        // value adds nothing, so step two runs.
                                        when (stateChoice) {
                                            1 -> {
                                                qRouter.isBack = true
                                                routerList.add(qRouter)
                                            }
                                            0, -2 -> {
                                                routerList.add(qRouter)
                                            }
                                            -1 -> {
                                                routerList.add(qRouter)
                                                //是否存在多任务（查找不到说明系统不支持多任务）
                                                if (MultiApplicationUtils.isMultiApp(
                                                        context,
                                                        choicePackage!!
                                                    )
                                                ) {
                                                    val qRouterTaskBack =
                                                        UrlParsedResult.toQRouter(
                                                            parsedResultType,
                                                            mCalledText,
                                                            theResult.decodeImg,
                                                            router
                                                        )
                                                    qRouterTaskBack.isBack = true
                                                    routerList.add(qRouterTaskBack)
                                                } else {
                                                    LogUtils.e(
                                                        TAG,
                                                        "payAppPackageNameChoice is not back"
                                                    )
                                                }
                                            }
                                            else -> {
                                                LogUtils.e(TAG, "stateChoice is invalid")
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    var stateChoice: Int
                    //步骤2:展示应用选择对话框
                    if (routerList.size == 0) {
                        LogUtils.d(TAG, "build dialog data")
                        for (item in routerMap.values) {
                            val packageName = item.packageName
                            val router = item.router
                            val appSetting = item.appSettingBean
                            // A package without settings counts as -1 and so falls into the else
                            // branch below.
                            stateChoice = appSetting?.stateChoice ?: -1
                            val parsedResultType =
                                buildParsedResultType(
                                    router.type,
                                    router.packageName
                                )
                            // Routers whose type maps to null are skipped without a log entry.
                            if (parsedResultType != null) {
                                //检查扫码结果是否需要请求后续参数
                                checkFollowRedirectsParam(router)
                                val qRouter: UrlParsedResult =
                                    UrlParsedResult.toQRouter(
                                        parsedResultType,
                                        mCalledText,
                                        theResult.decodeImg,
                                        router
                                    )
                                // Same as step one, except that every value other than 1, 0 and -2
                                // adds a plain result, plus a back-marked one for multi-app
                                // packages. Example: three routers without settings, none
                                // multi-app, yield three results.
                                when (stateChoice) {
                                    1 -> {
                                        qRouter.isBack = true
                                        routerList.add(qRouter)
                                    }
                                    0, -2 -> {
                                        routerList.add(qRouter)
                                    }
                                    else -> {
                                        routerList.add(qRouter)
                                        //是否存在多任务（查找不到说明系统不支持多任务）
                                        if (MultiApplicationUtils.isMultiApp(
                                                context,
                                                packageName
                                            )
                                        ) {
                                            val qRouterTaskBack =
                                                UrlParsedResult.toQRouter(
                                                    parsedResultType,
                                                    mCalledText,
                                                    theResult.decodeImg,
                                                    router
                                                )
                                            qRouterTaskBack.isBack = true
                                            routerList.add(qRouterTaskBack)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    val size = routerList.size
                    LogUtils.d(TAG, "routerList.size = $size")
                    // One result is returned directly and several are wrapped in
                    // MultiParsedResult; zero falls through to return null.
                    when {
                        size == 1 -> {
                            return routerList[0]
                        }
                        size > 1 -> {
                            return MultiParsedResult(mCalledText, routerList)
                        }
                    }
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "parser error= ${e.message}")
            }
        }
        return null
    }

    companion object {
        private const val TAG = "UriParser"
    }
}
