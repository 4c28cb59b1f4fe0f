/*
 * Reads and writes scan settings through one content provider, choosing the operation by a
 * method-name string and passing data in Bundles. Lists and beans travel as JSON under the key
 * "json", written and parsed with Gson. Single values use the keys "packageName" and "choice".
 * Getters fall back to null, PACKAGE_NAME_DEFAULT, -1 or false when the provider returns nothing
 * or throws. No state is kept between calls; each call parses the Uri again. setExtraChoice lets
 * provider exceptions reach its caller, while every other call catches and logs them.
 */
package com.oplus.scanengine.common.settings

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.scanengine.common.data.AppSettingBean
import com.oplus.scanengine.common.data.SettingDataBean
import com.oplus.scanengine.common.utils.LogUtils

object SettingUtils {
    private const val TAG = "SettingUtils"

    /**
     * Every call passes this Uri, an empty string as the arg and the method constant as the
     * operation.
     */
    private const val URI = "content://com.oplus.scanengine.server.provider/"

    /** 根据多个包名，获取对应别名设置的数据(套餐) */
    private const val METHOD_GET_SETTING_DATA_BY_PACKAGES = "get_setting_data_by_packages"

    /** 设置扫码支付候选应用包名(套餐) */
    private const val METHOD_SET_PAY_APP_CHOICE = "set_pay_app_choice"
    /** 获取扫码支付候选应用包名(套餐) */
    private const val METHOD_GET_PAY_APP_CHOICE_STRING = "get_pay_app_choice_string"
    /** 获取扫码支付候选应用包名(int) */
    private const val METHOD_GET_PAY_APP_CHOICE_INT = "get_pay_app_choice_int"

    /** 设置某个包名的扫码设置 */
    private const val METHOD_SET_ALL_CHOICE_BY_PACKAGE = "set_app_all_choice_by_package"

    /** 设置/获取扫码应用extra的状态 */
    private const val METHOD_SET_EXTRA_CHOICE = "set_extra_choice"
    private const val METHOD_GET_EXTRA_CHOICE = "get_extra_choice"

    /** 设置扫码应用的状态 */
    private const val METHOD_SET_APP_STATE_CHOICE = "set_app_state_choice"
    private const val METHOD_GET_APP_STATE_CHOICE = "get_app_state_choice"

    /**
     * Value getPayAppChoiceString returns when the provider gives no name or the call fails.
     */
    const val PACKAGE_NAME_DEFAULT = "package_default"

    //默认的候选应用为“系统默认”
    const val SETTING_APP_DEFAULT = -1

    //候选应用为备选应用
    const val SETTING_APP_BACK = 1

    //候选应用为主应用
    const val SETTING_APP_MAIN = 0

    //未知
    const val SETTING_APP_NOT_STATE = -2

    /** 别名初始化 */
    const val SETTING_DEFAULT = -1

    /** 未出现多应用 */
    const val SETTING_FIRST = -2
    /** 微信 */
    const val SETTING_WECHAT = 0
    /** 阿里 */
    const val SETTING_ALI = 1
    /** 钱包 */
    const val SETTING_WALLET = 2

    /**
     * 获取扫码应用的状态(表区别备选应用和主应用候选应用)
     */
    fun getAppStateChoice(context: Context, packageNameList: ArrayList<String>): List<AppSettingBean>? {
        LogUtils.d(TAG, "getAppStateChoice packageNames")

        // An empty list returns null without calling the provider, the same result as a failed
        // call.
        if(packageNameList.isEmpty()) {
            LogUtils.d(TAG, "getAppStateChoice packageNames is empty")
            return null
        }

        var state: List<AppSettingBean>? = null
        try {
            val gson = Gson()
            val params = Bundle().apply {
                // The names are sent as a JSON array, for example ["a","b"].
                putString("json", gson.toJson(packageNameList.toList()))
            }
            val bundle = context.contentResolver.call(Uri.parse(URI), METHOD_GET_APP_STATE_CHOICE, "", params)
            bundle?.let {
                val json = it.getString("json")
                // A missing or empty "json" value is treated like a failure and gives null.
                state = if (json.isNullOrEmpty()) {
                    null
                } else {
                    // The TypeToken keeps the element type, so Gson builds AppSettingBean objects
                    // rather than generic maps.
                    val type = object : TypeToken<List<AppSettingBean>>() {}.type
                    gson.fromJson(
                        json,
                        type
                    )
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "getAppStateChoice error = ${e.message}")
            // Exceptions from the provider call or from JSON parsing both end here and give null.
            state = null
        }
        LogUtils.d(TAG, "getAppStateChoice state = ${state?.size}")
        return state
    }

    /**
     * 设置扫码应用的状态
     */
    fun setAppStateChoice(context: Context, packageName: String, choice: Int) {
        LogUtils.d(TAG, "setAppStateChoice packageName: $packageName , state = $choice")
        // Failures are only logged, so the caller gets no sign that the write did not happen.
        try {
            val params = Bundle().apply {
                putString("packageName", packageName)
                putInt("choice", choice)
            }
            context.contentResolver.call(Uri.parse(URI), METHOD_SET_APP_STATE_CHOICE, "", params)
        } catch (e: Exception) {
            LogUtils.e(TAG, "setAppStateChoice error = ${e.message}")
        }
    }

    /** 获取某些包名对应的设置(套餐) */
    fun getSettingDataByPackages(context: Context, packageNames: Set<String>? = null): SettingDataBean? {
        LogUtils.d(TAG, "getSettingDataByPackages()")
        var settingBean: SettingDataBean? = null
        try {
            val gson = Gson()
            // A null or empty set sends no extras Bundle at all, instead of an empty JSON array.
            val params = if (packageNames.isNullOrEmpty()) {
                null
            } else {
                Bundle().apply {
                    putString("json", gson.toJson(packageNames))
                }
            }
            val bundle = context.contentResolver.call(Uri.parse(URI), METHOD_GET_SETTING_DATA_BY_PACKAGES, "", params)
            val json = bundle?.getString("json")

            if (!json.isNullOrEmpty()) {
                // Malformed JSON throws inside Gson and is caught below, so settingBean stays
                // null.
                settingBean = Gson().fromJson(json, SettingDataBean::class.java)
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "getSettingDataByPackages error = ${e.message}")
        }
        LogUtils.d(TAG, "getSettingDataByPackages $settingBean")
        return settingBean
    }

    /**
     * 获取扫码支付候选应用包名(套餐).
     * NOTE: DEFAULT == package_default.
     */
    fun getPayAppChoiceString(context: Context): String {
        LogUtils.d(TAG, "getPayAppChoiceString()")
        var packageName = PACKAGE_NAME_DEFAULT
        try {
            val bundle = context.contentResolver.call(Uri.parse(URI), METHOD_GET_PAY_APP_CHOICE_STRING, "", null)
            if (bundle != null) {
                // A missing "packageName" key falls back to PACKAGE_NAME_DEFAULT.
                packageName = bundle.getString("packageName") ?: PACKAGE_NAME_DEFAULT
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "getPayAppChoiceString error = ${e.message}")
            packageName = PACKAGE_NAME_DEFAULT
        }
        LogUtils.d(TAG, "getPayAppChoiceString packageName = $packageName")
        return packageName
    }

    /**
     * 获取扫码支付候选应用包名(套餐).
     * NOTE: DEFAULT == -1(SETTING_DEFAULT).
     *
     * 返回-1表示默认情况下无任何包名.
     */
    fun getPayAppChoiceInt(context: Context): Int {
        LogUtils.d(TAG, "getPayAppChoiceInt()")
        // -1 matches SETTING_DEFAULT and is the result when the provider returns no Bundle or the
        // call throws.
        var appId = -1
        try {
            val bundle = context.contentResolver.call(Uri.parse(URI), METHOD_GET_PAY_APP_CHOICE_INT, "", null)
            if (bundle != null) {
                // Bundle.getInt returns 0 for a missing key, and 0 is the same value as
                // SETTING_WECHAT.
                appId = bundle.getInt("choice")
            }
        } catch (e: Exception) {
            LogUtils.d(TAG, "getPayAppChoiceInt error = ${e.message}")
            // appId has not been assigned at this point, so the early return gives -1.
            return appId
        }
        LogUtils.d(TAG, "getPayAppChoiceInt appId = $appId")
        return appId
    }

    /** 设置扫码支付候选应用包名(套餐) */
    fun setPayAppChoice(context: Context, packageName: String) {
        LogUtils.d(TAG, "setPayAppChoice() packageName = $packageName")
        try {
            val data = Bundle().apply {
                putString("packageName", packageName)
            }
            context.contentResolver.call(Uri.parse(URI), METHOD_SET_PAY_APP_CHOICE, "", data)
        } catch (e: Exception) {
            LogUtils.e(TAG, "setPayAppChoice() error = ${e.message}")
        }
    }

    /**
     * 设置某个包名的扫码设置
     */
    fun setAppAllChoiceByPackage(context: Context, packageName: String, state: Int, extraChoice: Boolean? = null) {
        LogUtils.d(TAG, "setAppAllChoiceByPackage()")
        // An empty package name sends nothing to the provider and returns without logging.
        if (packageName.isNotEmpty()) {
            try {
                val settingBean = AppSettingBean(packageName, state)
                // extraChoice is copied only when it is given, so otherwise the bean keeps
                // whatever value its constructor set.
                extraChoice?.let {
                    LogUtils.d(TAG, "setAppAllChoiceByPackage extra true!")
                    settingBean.extraChoice = it
                }
                // The whole bean is sent as one JSON object under "json", for example package name
                // plus state.
                val json = Gson().toJson(settingBean)
                val params = Bundle().apply {
                    putString("json", json)
                }
                context.contentResolver.call(Uri.parse(URI), METHOD_SET_ALL_CHOICE_BY_PACKAGE, "", params)
            } catch (e: Exception) {
                LogUtils.e(TAG, "setAppAllChoiceByPackage error = ${e.message}")
            }
        }
    }

    /** 设置扫码应用extra的状态 */
    fun setExtraChoice(context: Context) {
        LogUtils.d(TAG, "setExtraChoice()")
        // There is no try/catch here, so a provider exception propagates to the caller.
        context.contentResolver.call(Uri.parse(URI), METHOD_SET_EXTRA_CHOICE, "", null)
    }

    /** 获取扫码应用extra的状态 */
    fun getExtraChoice(context: Context): Boolean {
        LogUtils.d(TAG, "getExtraChoice()")
        var extraState = false
        try {
            context.contentResolver.call(Uri.parse(URI), METHOD_GET_EXTRA_CHOICE, "", null)?.let {
                // Bundle.getBoolean returns false when the "choice" key is absent.
                extraState = it.getBoolean("choice")
            } ?: let {
                extraState = false
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "getExtraChoice error = ${e.message}")
            extraState = false
        }
        LogUtils.d(TAG, "getExtraChoice choice = $extraState")
        return extraState
    }

}
