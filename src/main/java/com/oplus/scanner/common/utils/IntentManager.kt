/*
 * Opens two system screens by implicit intent: an app-recovery list and a translation resource
 * download page. Both add FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because a
 * start from a non-Activity context needs a new task. Both log launch failures instead of
 * rethrowing them.
 */
package com.oplus.scanner.common.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.RemoteException
import app.resources3.ThemeAttrIds

object IntentManager {
    /**
     * 跳转到应用回收站
     * */
    fun jumpToRecoverActivity(context: Context) {
        Intent("com.oplus.apprecover.APPRECOVER_DISPLAY_LIST").apply {
            if (context !is Activity) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }.also {
            // runCatching catches every Throwable from startActivity, including a missing target,
            // so the caller never sees an error.
            runCatching {
                context.startActivity(it)
            }.onFailure { ex ->
                LogUtils2.logError("IntentManager", "jumpToRecoverActivity failure ${ex.message}")
            }
        }
    }

    /**
     * 下载资源组界面
     * */
    @SuppressLint("PrivateResource", "ImplicitIntentDetector")
    public fun startDownloadActivity(context: Context?, newVersion: Boolean) {
        try {
            // A null context makes the method do nothing, and it logs nothing either.
            if (context != null) {
                val intent = Intent("oplus.intent.action.TRANSLATE_DOWNLOADS")
                intent.putExtra("extra_from_package", "com.coloros.ocrscanner")
                // The newVersion and addOverlay extras are sent only in the new-version case;
                // otherwise the intent carries just the source package.
                if (newVersion) {
                    intent.putExtra("newVersion", true)
                    intent.putExtra("addOverlay", true)
                }
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
                // overridePendingTransition exists only on Activity, and it is called right after
                // startActivity so it applies to this launch.
                if (context is Activity) {
                    context.overridePendingTransition(
                        ThemeAttrIds.enterAnim,
                        ThemeAttrIds.exitAnim
                    )
                }
            }
        } catch (e: ActivityNotFoundException) {
            LogUtils2.logError("IntentManager", "startDownloadActivity e = $e")
        } catch (e: RemoteException) {
            LogUtils2.logError("IntentManager", "startDownloadActivity e = $e")
        }
    }
}
