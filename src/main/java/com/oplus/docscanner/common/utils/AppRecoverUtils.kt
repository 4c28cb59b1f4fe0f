/*
 * Helps the user get a removed document app back by restoring it, opening a store page or opening
 * a recovery list. isPackageEnabled is the shared check that a package is both installed and
 * enabled. jumpAppStoreToDoc uses that check to pick which store should handle the market link.
 * reInstallApp asks EvsaTixManager to restore the package, then returns to the main thread to run
 * the success callback or show a toast. If setup throws, reInstallApp opens the recovery list
 * instead. Each public method catches any Throwable and logs it, so no error reaches the caller.
 */
package com.oplus.docscanner.common.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.log.DocScannerLog
import com.oplus.docscanner.common.evsatix.EvsaTixListener
import com.oplus.docscanner.common.evsatix.EvsaTixManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import res.StringResources
import com.oplus.docscanner.common.utils.ToastUtil.showToastRes

object AppRecoverUtils {

    private const val TAG = "AppRecoverUtils"

    /**
     * Returns true only when the package exists and its applicationInfo is non-null and enabled. A
     * missing package throws NameNotFoundException, which yields false, and an installed but
     * disabled package also yields false.
     */
    private fun isPackageEnabled(context: Context, packageName: String): Boolean {
        try {
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            val appInfo = packageInfo.applicationInfo
            if (appInfo != null && appInfo.enabled) {
                return true
            }
        } catch (_: PackageManager.NameNotFoundException) { /* ignore */
        }
        return false
    }

    /**
     * 跳转到应用恢复列表页面
     */
    fun jumpAppRecoverList(context: Context) {
        try {
            val intent = Intent()
            intent.action = "com.oplus.apprecover.APPRECOVER_DISPLAY_LIST"
            // The context may not be an Activity, and starting an activity from such a context
            // without NEW_TASK throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setPackage("com.oplus.apprecover")
            // Passes the caller's own package name in the fromPkg extra.
            intent.putExtra("fromPkg", context.packageName)
            context.startActivity(intent)
        } catch (e: Throwable) {
            DocScannerLog.error(TAG, "jumpAppRecoverList,error: ${e.message}")
        }
    }

    /**
     * 跳转到应用商店详情页
     */
    fun jumpAppStoreToDoc(activity: Activity, packageName: String) {
        try {
            val uri = Uri.parse("market://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // The first enabled store package wins. If neither is enabled, the intent stays
            // unpinned and the system picks any market: handler. If nothing can handle it, the
            // thrown exception is caught and logged below.
            when {
                isPackageEnabled(activity, "com.oppo.market") -> {
                    intent.setPackage("com.oppo.market")
                }

                isPackageEnabled(activity, "com.heytap.market") -> {
                    intent.setPackage("com.heytap.market")
                }
            }
            // Request code 100 is the code the caller's onActivityResult will receive.
            activity.startActivityForResult(intent, 100)
        } catch (e: Throwable) {
            DocScannerLog.error(TAG, "jumpAppStoreToDoc,error: ${e.message}")
        }
    }

    /**
     * 重新安装卸载的文档应用
     *
     * @param installSuccess 文档应用安装成功后的回调
     */
    fun reInstallApp(
        activity: FragmentActivity,
        packageName: String,
        installSuccess: () -> Unit
    ) {
        try {
            // Both queryAppInfo and restoreApp sit inside the try, so a throw from either leads to
            // the recovery-list fallback.
            val evsaTixManager = EvsaTixManager(packageName)
            val evsaTixInfo = evsaTixManager.queryAppInfo()
            DocScannerLog.debug(TAG, "EvsaTixInfo: packageName=${evsaTixInfo.packageName}, label=${evsaTixInfo.label}")

            evsaTixManager.restoreApp(
                activity,
                evsaTixInfo,
                object : EvsaTixListener {
                    override fun onResult(result: Boolean) {
                        DocScannerLog.debug(TAG, "EvsaTix re-install result is $result")

                        // 安装完成后回到主线程
                        activity.lifecycleScope.launch(Dispatchers.Main) {
                            // Skips the callback and toast when the activity is finishing or
                            // destroyed, since both would act on a dead UI.
                            if (!activity.isFinishing && !activity.isDestroyed) {
                                if (result) {
                                    DocScannerLog.debug(TAG, "EvsaTix re-install success")
                                    installSuccess()
                                } else {
                                    DocScannerLog.error(
                                        TAG,
                                        "EvsaTix re-install failed - falling back to market install"
                                    )
                                    showToastRes(activity, StringResources.reinstallFailed)
                                }
                            } else {
                                DocScannerLog.warn(TAG, "Activity is finishing or destroyed")
                            }
                        }
                    }
                }, {
                    // The second callback only logs. It does not call installSuccess and shows no
                    // toast.
                    DocScannerLog.debug(
                        TAG,
                        "User cancelled document app installation or app already installed"
                    )
                })
        } catch (e: Throwable) {
            DocScannerLog.errorWithCause(
                TAG,
                "Error during document app reinstallation: ${e.message}",
                e
            )
            // 发生异常时，回到主线程跳转到应用恢复页面
            activity.lifecycleScope.launch(Dispatchers.Main) {
                // Uses the same liveness check as the result path before starting the recovery
                // list activity.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    jumpAppRecoverList(activity)
                } else {
                    DocScannerLog.warn(TAG, "Activity is finishing or destroyed")
                }
            }
        }
    }
}
