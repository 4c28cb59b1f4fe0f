/*
 * Exposes scan-engine setting choices to other processes only through ContentProvider.call. Each
 * call names an operation by string, which is matched against the companion constants and passed
 * to SharePreferUtils together with the app's default SharedPreferences. Answers come back in a
 * Bundle under the keys "json", "choice" or "packageName". An exception thrown while handling an
 * operation is logged, and the bundle built so far is returned instead of the exception reaching
 * the caller.
 */
package com.oplus.scanengine.server

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.server.utils.SharePreferUtils

/**
 * setting的请求对外操作ContentProvider
 */

class SettingProvider : ContentProvider() {

    /**
     * Method names accepted by call; any other string falls through to an empty bundle.
     */
    companion object {
        const val TAG = "SettingProvider"

        private const val METHOD_GET_SETTING_DATA_BY_PACKAGES = "get_setting_data_by_packages"

        private const val METHOD_SET_APP_STATE_CHOICE = "set_app_state_choice"
        private const val METHOD_GET_APP_STATE_CHOICE = "get_app_state_choice"

        private const val METHOD_SET_EXTRA_CHOICE = "set_extra_choice"
        private const val METHOD_GET_EXTRA_CHOICE = "get_extra_choice"

        private const val METHOD_SET_PAY_APP_CHOICE = "set_pay_app_choice"
        private const val METHOD_SET_ALL_CHOICE_BY_PACKAGE = "set_app_all_choice_by_package"
        private const val METHOD_GET_PAY_APP_CHOICE_STRING = "get_pay_app_choice_string"
        private const val METHOD_GET_PAY_APP_CHOICE_INT = "get_pay_app_choice_int"
    }

    /**
     * No setup is done here, because preferences are opened inside each call instead of being kept
     * in a field.
     */
    override fun onCreate(): Boolean {
        LogUtils.d(TAG, "SettingProvider onCreate()")
        return true
    }

    /**
     * Row access is unsupported: query returns null, and insert, update, delete and getType
     * likewise return null or 0.
     */
    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }

    /**
     * Returns null only when there is no context or no preferences. Otherwise it returns a Bundle,
     * which is empty for an unknown method, for missing required extras, or after an exception.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        LogUtils.d(TAG, "call: method= $method, arg= $arg, extras= $extras")
        val ctx = context
        if (ctx == null) {
            LogUtils.e(TAG, "call: context is null")
            return null
        }
        // Created before the try so the catch path can still return it, possibly partly filled.
        val bundle = Bundle()
        try {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            if (pref == null) {
                LogUtils.e(TAG, "call: pref is null")
                return null
            }

            LogUtils.d(TAG, "call $method")
            when (method) {

                METHOD_GET_SETTING_DATA_BY_PACKAGES -> {
                    // The request and the reply share the "json" key. A missing extra is passed
                    // through as null instead of skipping the lookup.
                    val packageNames = extras?.getString("json")
                    val data = SharePreferUtils.getSettingDataByPackages(context!!, pref, packageNames)
                    LogUtils.d(TAG, "METHOD_GET_SETTING_PAGE_DATA end")
                    bundle.putString("json", data)
                }

                METHOD_SET_APP_STATE_CHOICE -> {
                    extras?.let {
                        val packageName = it.getString("packageName")
                        // Bundle.getInt yields 0 when "choice" is absent, so a missing choice is
                        // stored as 0.
                        val choice = it.getInt("choice")
                        LogUtils.d(TAG, "METHOD_SET_APP_STATE_CHOICE packageName: $packageName , choice = $choice")
                        // Nothing is stored without extras or a "packageName" string; the caller
                        // then gets an empty bundle.
                        packageName?.run {
                            SharePreferUtils.setAppStateChoice(
                                context!!, pref, packageName, choice
                            )
                        }
                    }
                }
                METHOD_GET_APP_STATE_CHOICE -> {
                    extras?.let {
                        // Unlike the setter, this read expects the package name under "json".
                        val packageName = it.getString("json")
                        packageName?.run {
                            bundle.putString(
                                "json", SharePreferUtils.getAppStateChoice(context!!, pref, packageName)
                            )
                        }
                    }
                    LogUtils.d(TAG, "METHOD_GET_APP_STATE_CHOICE end")
                }

                METHOD_SET_EXTRA_CHOICE -> {
                    SharePreferUtils.setExtraChoice(pref)
                }
                METHOD_GET_EXTRA_CHOICE -> {
                    // Replied as a boolean under "choice", while the pay-app int getter uses the
                    // same key for an int. Callers must read the matching type.
                    val choice = SharePreferUtils.getExtraChoice(pref)
                    LogUtils.d(TAG, "METHOD_GET_EXTRA_CHOICE choice = $choice")
                    bundle.putBoolean("choice", choice)
                }

                METHOD_SET_PAY_APP_CHOICE -> {
                    val pkgName = extras?.getString("packageName")
                    LogUtils.d(TAG, "METHOD_SET_PAY_APP_CHOICE packageName: $pkgName")
                    pkgName?.run {
                        SharePreferUtils.setPayAppChoice(
                            context!!, pref, pkgName
                        )
                    }
                }

                METHOD_SET_ALL_CHOICE_BY_PACKAGE -> {
                    extras?.let {
                        // The JSON string is handed over unparsed; its format is handled inside
                        // SharePreferUtils.
                        val jsonStr = it.getString("json")

                        LogUtils.d(TAG, "METHOD_SET_ALL_CHOICE_BY_PACKAGE jsonStr = $jsonStr")
                        jsonStr?.run {
                            SharePreferUtils.setAppAllChoiceByPackage(
                                context!!, pref, jsonStr
                            )
                        }
                    }
                }
                METHOD_GET_PAY_APP_CHOICE_STRING -> {
                    // The reply key "packageName" matches the key the pay-app setter reads.
                    val pkgName = SharePreferUtils.getPayAppChoiceString(context!!, pref)
                    LogUtils.d(TAG, "METHOD_GET_PAY_APP_CHOICE_STRING packageName: $pkgName")
                    bundle.putString("packageName", pkgName)
                }
                METHOD_GET_PAY_APP_CHOICE_INT -> {
                    val appId = SharePreferUtils.getPayAppChoiceInt(pref)
                    LogUtils.d(TAG, "METHOD_GET_PAY_APP_CHOICE_INT appId: $appId")
                    bundle.putInt("choice", appId)
                }

                else -> {}
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "call error = ${e.message}")
        }
        return bundle
    }
}
