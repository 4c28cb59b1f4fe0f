// Stand-in for the tracking SDK's device and app facts for report heads (outside code). Account
// and device identifiers come from sign-in and vendor services that are not rebuilt: they are
// empty. The rest comes from the system.
package com.heytap.nearx.track.internal.utils

import android.content.Context
import android.os.Build
import android.os.Process
import android.telephony.TelephonyManager
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import java.util.Locale

object PhoneMsgUtil {
    private val context: Context get() = GlobalConfigHelper.getContext()

    fun getAppVersion(): Long = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
    }.getOrDefault(0L)

    fun appVersion(): String = getAppVersion().toString()

    /** The current operation that a cloud rule may black-list; the stand-in has none. */
    fun getOperation(): String = ""

    fun clientId(): String = ""

    fun localId(): String = ""

    fun ssoid(): String = ""

    fun appUuid(): String = ""

    fun guid(): String = ""

    fun duid(): String = ""

    fun ouid(): String = ""

    fun multiUserId(): Int = Process.myUserHandle().hashCode()

    fun brand(): String = Build.BRAND ?: ""

    fun model(): String = Build.MODEL ?: ""

    fun platform(): String = Build.HARDWARE ?: ""

    fun osVersion(): String = Build.VERSION.RELEASE ?: ""

    fun romVersion(): String = Build.DISPLAY ?: ""

    fun androidVersion(): String = Build.VERSION.RELEASE ?: ""

    fun carrier(context: Context): String =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName ?: ""

    fun region(): String = Locale.getDefault().country

    fun appName(): String = context.applicationInfo.loadLabel(context.packageManager).toString()
}
