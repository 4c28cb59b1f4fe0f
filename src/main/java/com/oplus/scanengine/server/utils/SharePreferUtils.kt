/*
 * Persists payment-scan settings in a SharedPreferences passed in by the caller: the chosen pay
 * app as an index, a state code for each of the WeChat, Alipay and wallet packages, and one extra
 * boolean flag. Getters read the raw ints and replace out-of-range values. Per-app states are also
 * checked against installation and MultiApplicationUtils.isMultiApp, and corrections are written
 * back through the setters. Each setter except setExtraChoice calls reportSetting once its input
 * passes the first checks. reportSetting builds a three-digit code from SettingUtils data and
 * reports it only when it differs from the last code sent in this process. The public JSON entry
 * points use Gson for package sets, AppSettingBean lists and SettingDataBean content, and they
 * return null instead of throwing when something fails.
 */
package com.oplus.scanengine.server.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.scanengine.common.data.AppSettingBean
import com.oplus.scanengine.common.data.SettingDataBean
import com.oplus.scanengine.common.settings.SettingUtils
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.utils.AppConfig
import com.oplus.scanengine.router.utils.MultiApplicationUtils

object SharePreferUtils {

    private const val TAG = "SharePreferUtils"
    /**
     * Pay-app index codes: SETTING_FIRST is what getPayAppChoiceInt returns when nothing is
     * stored, SETTING_DEFAULT means no specific app, and 0 to 2 are the appId values used in
     * appDetailMap.
     */
    const val SETTING_FIRST = -2
    const val SETTING_DEFAULT = -1
    const val SETTING_WECHAT = 0
    const val SETTING_ALI = 1
    const val SETTING_WALLET = 2

    /**
     * Per-app state codes stored under each app's stateKey; SETTING_APP_NOT_STATE is also what
     * readers fall back to for a missing or out-of-range stored value.
     */
    const val SETTING_APP_NOT_STATE = -2
    const val SETTING_APP_DEFAULT = -1
    const val SETTING_APP_MAIN = 0
    const val SETTING_APP_BACK = 1

    /**
     * Pseudo entry for "package_default", so setPayAppChoice can map it to index -1 the same way
     * it maps real packages to their appId.
     */
    private val defaultSettingData by lazy { AppSettingData("package_default", -1, "") }

    /**
     * The only packages accepted by the setters and the state readers; appId is what gets written
     * to KEY_PAY_APP_CHOICE, and stateKey names the int preference holding that app's state.
     */
    private val appDetailMap by lazy {
        hashMapOf(
            "com.tencent.mm" to AppSettingData("com.tencent.mm", SETTING_WECHAT, "wx_state"),
            "com.eg.android.AlipayGphone" to AppSettingData("com.eg.android.AlipayGphone", SETTING_ALI, "ali_state"),
            "com.finshell.wallet" to AppSettingData("com.finshell.wallet", SETTING_WALLET, "wallet_state")
        )
    }
    /**
     * Whitelist checked by assertAppState for both stored and incoming states, i.e. -2 through 1.
     */
    private val appStateList by lazy {
        arrayListOf(
            SETTING_APP_NOT_STATE,
            SETTING_APP_DEFAULT,
            SETTING_APP_MAIN,
            SETTING_APP_BACK
        )
    }

    /**
     * Whitelist of pay-app indexes, matching SETTING_FIRST through SETTING_WALLET.
     */
    private val payAppIndexList by lazy {
        arrayListOf(-2, -1, 0, 1, 2)
    }

    private val payAppPackage by lazy { appDetailMap.keys }

    private const val KEY_PAY_APP_CHOICE = "pay_app_choice"

    private const val KEY_EXTRA_CHOICE = "extra_choice"
    private const val PACKAGE_NAME_DEFAULT = "package_default"

    /**
     * Last three-digit code passed to ReportManager; kept only in memory, so the first
     * reportSetting call in a new process always reports.
     */
    private var lastSelectChoice = ""

    private fun assertAppState(appState: Int): Boolean {
        return appStateList.contains(appState)
    }

    private fun assertPayAppIndex(appIndex: Int): Boolean {
        return payAppIndexList.contains(appIndex)
    }

    /**
     * Rejects empty names and anything outside the three appDetailMap keys.
     */
    private fun assetPackage(packageName: String): Boolean {
        return packageName.isNotEmpty() && payAppPackage.contains(packageName)
    }

    /**
     * The first digit is the selected pay app (WeChat 1, Alipay 2, wallet 3, anything else 4). The
     * second and third digits are the WeChat and Alipay states (main 1, back 2, default 3,
     * otherwise 1). The wallet's state is not part of the code. Example: Alipay selected, WeChat
     * set to back, Alipay absent from appList gives 2, 2 and the initial 1, so the code is "221".
     */
    private fun reportSetting(context: Context, sp: SharedPreferences) {
        val settingDataBean = SettingUtils.getSettingDataByPackages(context, null)
        if (settingDataBean == null) {
            LogUtils.e(TAG, "setting bean is null")
            return
        }
        settingDataBean.apply {
            val packageName = this.selectPackageName
            val appSetCode = when (packageName) {
                "com.tencent.mm" -> "1"
                "com.eg.android.AlipayGphone" -> "2"
                "com.finshell.wallet" -> "3"
                else -> "4"
            }

            // Both start at 1, the same digit used for an unmatched state, so an app missing from
            // appList reports as 1.
            var wx = "1"
            var ali = "1"
            this.appList?.forEach {
                val itemCode = when (it.stateChoice) {
                    SETTING_APP_DEFAULT -> "3"
                    SETTING_APP_MAIN -> "1"
                    SETTING_APP_BACK -> "2"
                    else -> "1"
                }
                if (it.packageName == "com.tencent.mm") {
                    wx = itemCode
                } else if (it.packageName == "com.eg.android.AlipayGphone") {
                    ali = itemCode
                }
            }
            val selectedChoice = appSetCode + wx + ali
            LogUtils.d(TAG, "reportSetting :$appSetCode $wx $ali")
            // Skips the report when the code is unchanged, so repeated writes of the same settings
            // send nothing further.
            if (selectedChoice != lastSelectChoice) {
                lastSelectChoice = selectedChoice
                ReportManager.reportSuperScanSettings(context, appSetCode, wx, ali)
            }
        }
    }

    /**
     * Takes a JSON array of package names and returns a JSON array of AppSettingBean for those
     * that are installed and known. It returns null for empty input, a parse failure, or when no
     * package qualifies.
     */
    fun getAppStateChoice(
        context: Context,
        pref: SharedPreferences,
        inputJsonStr: String
    ): String? {
        LogUtils.d(TAG, "getAppStateChoice start")
        var result: String? = null
        try {
            if (inputJsonStr.isNotEmpty()) {
                val gson = Gson()
                val packageNameList: Set<String> = gson
                    .fromJson(
                        inputJsonStr,
                        object : TypeToken<Set<String>?>() {}.type
                    )
                val appList = this.getAppStateChoiceInternal(context, pref, packageNameList)
                appList?.run {
                    result = this.let { gson.toJson(appList) }
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "getAppStateChoice error = ${e.message}")
        }
        LogUtils.d(TAG, "getAppStateChoice end outJsonStr= $result")
        return result
    }

    /**
     * Packages rejected by the single-package overload are dropped; if none remain the result is
     * null rather than an empty list.
     */
    private fun getAppStateChoiceInternal(
        context: Context,
        sp: SharedPreferences,
        packageNameSet: Set<String>
    ): List<AppSettingBean>? {
        LogUtils.d(TAG, "getAppStateChoice packageNameSet = ${packageNameSet.size}")
        val appList = ArrayList<AppSettingBean>(3)
        packageNameSet.forEach {
            val state = this.getAppStateChoiceInternal(context, sp, it)
            state?.run {
                appList.add(AppSettingBean(it, this))
            }
        }
        LogUtils.d(TAG, "getAppStateChoice appList = ${appList.size}")
        return if (appList.isEmpty()) {
            null
        } else {
            appList
        }
    }

    /**
     * A missing key yields SETTING_FIRST (-2). A stored value outside -2..2, for example 7,
     * becomes SETTING_DEFAULT (-1), and so does any read failure, because packageIndex starts at
     * -1.
     */
    fun getPayAppChoiceInt(pref: SharedPreferences): Int {
        var packageIndex = -1
        try {
            LogUtils.d(TAG, "getPayAppChoice prefer get")
            packageIndex = pref.getInt(KEY_PAY_APP_CHOICE, SETTING_FIRST)
            if (!assertPayAppIndex(packageIndex)) {
                LogUtils.e(TAG, "getPayAppChoice choice is invalid")
                packageIndex = -1
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "getPayAppChoice error: ${e.message}")
        }
        LogUtils.d(TAG, "getPayAppChoice KEY_PAY_APP_CHOICE = $packageIndex")
        return packageIndex
    }

    /**
     * Translates the stored index to a package name by matching appId in appDetailMap; -1 and -2
     * both map to "package_default". Example: index 1 gives "com.eg.android.AlipayGphone".
     */
    fun getPayAppChoiceString(context: Context, pref: SharedPreferences): String {
        val packageIndex = this.getPayAppChoiceInt(pref)
        var packageName = PACKAGE_NAME_DEFAULT
        if (packageIndex != SETTING_DEFAULT && packageIndex != SETTING_FIRST) {
            appDetailMap.values.forEach {
                if (it.appId == packageIndex) {
                    packageName = it.packageName
                }
            }
        }
        LogUtils.d(TAG, "getPayAppChoiceString packageName = $packageName")
        // A chosen app that is no longer installed is also cleared in storage through
        // setPayAppChoice, which writes index -1 and runs reportSetting.
        if (packageName != PACKAGE_NAME_DEFAULT && !AppConfig.isAppInstalled(context, packageName)) {
            LogUtils.d(TAG, "getPayAppChoiceString package is not installed")
            this.setPayAppChoice(context, pref, PACKAGE_NAME_DEFAULT)
            packageName = PACKAGE_NAME_DEFAULT
        }
        return packageName
    }

    /**
     * Returns null for an uninstalled or unknown package, otherwise a state code. A missing value
     * reads as -2. An out-of-range value is returned as -2 but is not rewritten.
     */
    private fun getAppStateChoiceInternal(
        context: Context,
        sp: SharedPreferences,
        packageName: String
    ): Int? {
        LogUtils.d(TAG, "getAppSettingState $packageName")
        var appSettingState = -2
        //判断app是否安装
        if (!AppConfig.isAppInstalled(context, packageName)) {
            LogUtils.e(TAG, "getAppStateChoice $packageName is not installed")
            return null
        }
        // The install check runs first, so an installed package outside appDetailMap still reaches
        // this point and is rejected here.
        if (!assetPackage(packageName)) {
            LogUtils.d(TAG, "getAppStateChoice packageName is invalid!")
            return null
        }
        try {
            val data = appDetailMap[packageName]
            if (data != null) {
                LogUtils.d(TAG, "getAppSettingState editor get")
                appSettingState = sp.getInt(data.stateKey, -2)
                if (!assertAppState(appSettingState)) {
                    LogUtils.e(TAG, "getAppSettingState choice = $appSettingState is invalid!")
                    appSettingState = SETTING_APP_NOT_STATE
                } else {
                    // Example: a stored 1 (back) for an app where isMultiApp is false is rewritten
                    // to -2, and a stored -2 where it is true becomes -1. Both corrections are
                    // persisted through setAppStateChoice, which also reports.
                    val isMulti = MultiApplicationUtils.isMultiApp(context, packageName)
                    if (appSettingState != SETTING_APP_NOT_STATE && !isMulti) {
                        LogUtils.e(TAG, "getAppSettingState $packageName is not multi")
                        appSettingState = SETTING_APP_NOT_STATE
                        this.setAppStateChoice(context, sp, packageName, appSettingState)
                    } else if (appSettingState == SETTING_APP_NOT_STATE && isMulti) {
                        LogUtils.e(TAG, "getAppSettingState $packageName is multi,set default")
                        appSettingState = SETTING_APP_DEFAULT
                        this.setAppStateChoice(context, sp, packageName, appSettingState)
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "getAppSettingState error: ${e.message}")
        }
        LogUtils.d(TAG, "getAppSettingState end , $appSettingState")
        return appSettingState
    }

    /**
     * Applies one AppSettingBean JSON object. The package becomes the pay-app choice and its state
     * is stored, and extraChoice is written only when present, all in one editor apply. The state
     * is stored without the multi-app check; later reads through getAppStateChoiceInternal
     * reconcile it.
     */
    fun setAppAllChoiceByPackage(
        context: Context,
        pref: SharedPreferences,
        jsonStr: String
    ) {
        LogUtils.d(TAG, "setAppAllChoiceByPackage ")
        try {
            if (jsonStr.isEmpty()) {
                LogUtils.e(TAG, "setAppAllChoiceByPackage json is empty")
                return
            }
            val gson = Gson()
            val beans = gson.fromJson(jsonStr, AppSettingBean::class.java)
            val packageName = beans.packageName
            val state = beans.stateChoice
            val extra = beans.extraChoice
            LogUtils.d(TAG, "setAppAllChoiceByPackage $packageName , $state , $extra")
            // An invalid package or state leaves storage untouched and sends no report.
            if (!assetPackage(packageName) || !assertAppState(state)) {
                LogUtils.e(TAG, "setAppAllChoiceByPackage $packageName or $state is invalid!")
                return
            }

            val data = appDetailMap[packageName]
            data?.run {
                LogUtils.d(TAG, "setAppAllChoiceByPackage editor start")
                val appId = this.appId
                val stateKey = this.stateKey
                val editor = pref.edit()
                editor.putInt(KEY_PAY_APP_CHOICE, appId)
                editor.putInt(stateKey, state)
                extra?.run {
                    editor.putBoolean(KEY_EXTRA_CHOICE, extra)
                }
                editor.apply()
                LogUtils.d(TAG, "setAppAllChoiceByPackage KEY_EXTRA_CHOICE = $state")
            }
            this.reportSetting(context, pref)
        } catch (e: Exception) {
            LogUtils.e(TAG, "setAppAllChoiceByPackage error = ${e.message}")
        }
    }

    /**
     * Validates both inputs. When isMultiApp is false, any state other than -2 is lowered to -2
     * before it is written under the app's stateKey and reported; for example, 0 (main) becomes
     * -2.
     */
    fun setAppStateChoice(
        context: Context,
        pref: SharedPreferences,
        packageName: String,
        state: Int
    ) {
        try {
            LogUtils.d(TAG, "setAppStateValue packageName = $packageName , state = $state")
            var newState = state
            if (!assertAppState(newState) || !assetPackage(packageName)) {
                LogUtils.e(TAG, "setAppStateValue state or packageName is invalid!")
                return
            }
            if (newState != SETTING_APP_NOT_STATE && !MultiApplicationUtils.isMultiApp(
                    context,
                    packageName
                )
            ) {
                LogUtils.e(TAG, "setAppStateValue state is not back")
                newState = SETTING_APP_NOT_STATE
            }
            val data = appDetailMap[packageName]
            val key = data?.stateKey
            LogUtils.d(TAG, "setAppStateValue stateKey = $key")
            key?.run {
                LogUtils.d(TAG, "setAppStateValue editor start")
                val editor = pref.edit()
                editor.putInt(key, newState)
                editor.apply()
                LogUtils.d(TAG, "setAppStateValue $key = $newState")
            }
            this.reportSetting(context, pref)
        } catch (e: Exception) {
            LogUtils.e(TAG, "setAppStateValue error = ${e.message}")
        }
    }

    /**
     * "package_default" writes -1 and a known package writes its appId; any other non-empty name
     * writes nothing, yet reportSetting still runs. Installation is not checked here.
     */
    fun setPayAppChoice(context: Context, pref: SharedPreferences, packageName: String) {
        try {
            if (packageName.isEmpty()) {
                LogUtils.e(TAG, "setAppClassValue package name is null or empty!")
                return
            }
            LogUtils.d(TAG, "setAppClassValue packageName = $packageName")
            val settingAppId = if (packageName == defaultSettingData.packageName) {
                defaultSettingData.appId
            } else {
                val data = appDetailMap[packageName]
                data?.appId
            }
            LogUtils.d(TAG, "setAppClassValue settingAppId = $settingAppId")
            settingAppId?.run {
                LogUtils.d(TAG, "setAppClassValue editor start")
                val editor = pref.edit()
                editor.putInt(KEY_PAY_APP_CHOICE, this)
                editor.apply()
                LogUtils.d(TAG, "setAppClassValue KEY_PAY_APP_CHOICE = $this")
            }
            this.reportSetting(context, pref)
        } catch (e: Exception) {
            LogUtils.e(TAG, "setAppClassValue error = ${e.message}")
        }
    }

    /**
     * Only ever stores true; the flag goes back to false only when setAppAllChoiceByPackage
     * receives extraChoice false.
     */
    fun setExtraChoice(pref: SharedPreferences) {
        try {
            LogUtils.d(TAG, "setExtraChoice()")
            val editor = pref.edit()
            editor.putBoolean(KEY_EXTRA_CHOICE, true)
            editor.apply()
            LogUtils.d(TAG, "setExtraChoice KEY_EXTRA_CHOICE = 1")
        } catch (e: Exception) {
            LogUtils.e(TAG, "setExtraChoice error = ${e.message}")
        }
    }

    /**
     * An absent key or a read failure gives false.
     */
    fun getExtraChoice(pref: SharedPreferences): Boolean {
        var extraChoice = false
        try {
            LogUtils.d(TAG, "getExtraChoice prefer get")
            extraChoice = pref.getBoolean(KEY_EXTRA_CHOICE, false)
        } catch (e: Exception) {
            LogUtils.e(TAG, "getExtraChoice error: ${e.message}")
        }
        LogUtils.d(TAG, "getExtraChoice KEY_EXTRA_CHOICE = $extraChoice")
        return extraChoice
    }

    /**
     * A null or empty package JSON means all three known packages; otherwise the parsed set is
     * used. Returns the SettingDataBean JSON, or null on a parse failure or an empty set.
     */
    fun getSettingDataByPackages(
        context: Context,
        pref: SharedPreferences,
        packageSetJson: String?
    ): String? {
        LogUtils.d(TAG, "getSettingDataByPackages2 $packageSetJson")
        try {
            var packageNameList: Set<String> = appDetailMap.keys
            if(!packageSetJson.isNullOrEmpty()) {
                val gson = Gson()
                packageNameList = gson
                    .fromJson(
                        packageSetJson,
                        object : TypeToken<Set<String>?>() {}.type
                    )
            } else {
                LogUtils.d(TAG, "getSettingDataByPackages2 get map")
            }
            if (packageNameList.isNotEmpty()) {
                return this.getSettingDataByPackages(context, pref, packageNameList)
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "getSettingDataByPackages2 error = ${e.message}")
        }
        return null
    }
    /**
     * Reads the pay-app choice first, which may reset an uninstalled choice in storage, then the
     * per-app states and the extra flag. appList is null when no package qualifies, and any
     * exception makes the result null.
     */
    private fun getSettingDataByPackages(
        context: Context,
        sp: SharedPreferences,
        packageNameList: Set<String>
    ): String? {
        LogUtils.d(TAG, "getSettingDataByPackages3()")
        if (packageNameList.isEmpty())  {
            LogUtils.d(TAG, "getSettingDataByPackages3 packageNameList is empty")
            return null
        }

        var settingDataBean: SettingDataBean? = null
        try {
            val appChoice = this.getPayAppChoiceString(context, sp)
            val appList = this.getAppStateChoiceInternal(context, sp, packageNameList)
            val extraChoice = this.getExtraChoice(sp)
            LogUtils.d(
                TAG,
                "getSettingDataByPackages3 $appChoice ,${appList?.size} ,$extraChoice"
            )
            settingDataBean = SettingDataBean(appChoice, appList)
            settingDataBean.extraChoice = extraChoice
        } catch (e: Exception) {
            LogUtils.e(TAG, "getSettingDataByPackages3 error = ${e.message}")
        }
        return settingDataBean?.getContentToJson()
    }
}
