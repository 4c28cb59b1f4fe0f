/*
 * Caches device identifiers fetched from the open-ID service, falling back to the Android ID for
 * the first two when the service returns empty. Lookups run only off the main thread; a
 * main-thread call gets whatever is cached, which may still be empty. An empty field means not yet
 * fetched, so a later call retries it.
 */
package com.oplus.scanner.common.utils

import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import openid.OpenIdUtils

object DeviceInfoModel {

    /**
     * Empty until a successful fetch; getOpenId returns this value directly.
     */
    private var ouid: String = ""

    private var auid = ""

    private var guid = ""

    private var duid = ""

    @JvmStatic
    private fun isNotMainThread(): Boolean {
        // Logs and returns false on the main thread, so callers there skip the fetch.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            AppLog.logError("DeviceInfoModel", "can't get data in main thread!")
            return false
        }
        return true
    }

    @JvmStatic
    fun getOpenId(context: Context): String {
        // Initialisation runs only while ouid is empty, and only on calls made off the main thread.
        // Each field is fetched only while it is empty, so repeat calls do no extra work.
        if (TextUtils.isEmpty(ouid) && isNotMainThread()) {
            initOpenIds(context)
        }
        return ouid
    }

    @JvmStatic
    private fun initOpenIds(context: Context) {
        kotlin.runCatching {
            // The first two identifiers are fetched together, and only while the first is still
            // empty.
            if (TextUtils.isEmpty(ouid)) {
                ouid = OpenIdUtils.getOUID(context)
                guid = OpenIdUtils.getGUID(context)
                if (TextUtils.isEmpty(ouid)) {
                    AppLog.logDebug("DeviceInfoModel", "ouid is null,so get androidid")
                    // Falls back to the value under the Android ID key when the service gives no
                    // value.
                    ouid = Settings.System.getString(context.contentResolver,
                        Settings.Secure.ANDROID_ID)
                }
                AppLog.logDebug("DeviceInfoModel", "ouid = $ouid")
                if (TextUtils.isEmpty(guid)) {
                    guid = Settings.System.getString(context.contentResolver,
                        Settings.Secure.ANDROID_ID)
                }
            }
            // These two are fetched separately, each only while empty; since initOpenIds runs only
            // while ouid is empty, they are retried only then.
            if (TextUtils.isEmpty(auid)) {
                auid = OpenIdUtils.getAUID(context)
                AppLog.logDebug("DeviceInfoModel", "vaid = $auid")
            }
            if (TextUtils.isEmpty(duid)) {
                duid = OpenIdUtils.getDUID(context)
                AppLog.logDebug("DeviceInfoModel", "duid = $duid")
            }
        }.onFailure {
            AppLog.logError("DeviceInfoModel", "initOpenId e: ${it.message}")
        }
    }
}
