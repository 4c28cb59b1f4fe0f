/*
 * Builds default routes for one hard-coded package, whatever the scanned text is. It reads the
 * stored routers for that package, then the user's stored state choice for it. From the first
 * router it builds one or two UrlParsedResults. Two results are wrapped in a MultiParsedResult and
 * one is returned directly. When the database holds no router for the package, the result is null.
 */
package com.oplus.scanengine.parser.parsers

import android.content.Context
import com.oplus.scanengine.common.data.AppSettingBean
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.settings.SettingUtils
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.db.ScanEngineDBOperation
import com.oplus.scanengine.parser.utils.MultiApplicationUtils

class DefaultWXParser(var context: Context) : ResultParser() {
    companion object {
        private const val TAG: String = "DefaultWXRouter"
    }

    override fun parse(theResult: QBarScanResult): ParsedResult? {
        LogUtils.d(TAG, "parse()")
        val defaultParserList = ScanEngineDBOperation.getInstance(context)
            .queryRouterByPackageName("com.tencent.mm")
        var parsedResult: ParsedResult? = null
        if (!defaultParserList.isNullOrEmpty()) {
            LogUtils.d(TAG, "parser list has data")
            val appList: ArrayList<String> = ArrayList(1)
            appList.add("com.tencent.mm")
            val appSettings = SettingUtils.getAppStateChoice(context, appList)
            var appSetting: AppSettingBean? = null
            // With no stored setting, appSetting stays null, so the when below takes its else
            // branch.
            if (!appSettings.isNullOrEmpty()) {
                appSetting = appSettings[0]
            }
            val parsedResults = ArrayList<UrlParsedResult>(2)
            val text = theResult.mShowResult
            val result = UrlParsedResult.toQRouter(
                ParsedResultType.DEFAULT,
                text, theResult.decodeImg, defaultParserList[0]
            )
            LogUtils.d(TAG, "stateChoice = ${appSetting?.stateChoice}")
            // Choice 1 yields only an isBack result, and 0 or -2 yields only the plain result. Any
            // other value, null included, yields the plain result. It also adds a second isBack
            // copy from the same router when MultiApplicationUtils reports the package as a multi
            // app.
            when (appSetting?.stateChoice) {
                1 -> {
                    result.isBack = true
                    parsedResults.add(result)
                }
                0, -2 -> {
                    parsedResults.add(result)
                }
                else -> {
                    parsedResults.add(result)
                    if (MultiApplicationUtils.isMultiApp(context, "com.tencent.mm")) {
                        val rs = UrlParsedResult.toQRouter(
                            ParsedResultType.DEFAULT,
                            text, theResult.decodeImg, defaultParserList[0]
                        )
                        rs.isBack = true
                        parsedResults.add(rs)
                    } else {
                        LogUtils.d(TAG, "app is not back")
                    }
                }
            }

            val routerSize = parsedResults.size
            LogUtils.d(TAG, "routerList.size = $routerSize")
            // For example, a null choice with a multi app gives size 2 and a MultiParsedResult,
            // while choice 1 gives size 1 and the isBack result itself.
            parsedResult = if (routerSize == 1) {
                parsedResults[0]
            } else if (routerSize > 1) {
                MultiParsedResult(text, parsedResults)
            } else {
                null
            }
        }
        return parsedResult
    }
}
