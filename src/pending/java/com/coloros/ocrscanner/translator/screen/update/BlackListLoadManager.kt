/*
 * Fetches the screen-translation blacklist entries from a cloud config controller and saves any
 * non-empty list with BlackListStore. update() subscribes and keeps the handle in subscription.
 * The entries reach the first callback later, after update() has returned. A synchronous throw or
 * the failure callback clears the handle, and releaseSubscription() passes any stored handle to
 * b() before clearing the field.
 */
package com.coloros.ocrscanner.translator.screen.update

import android.content.Context
import com.coloros.ocrscanner.translator.screen.data.ScreentranslationDataService
import com.coloros.ocrscanner.translator.screen.data.ScreentranslationEntity
import com.coloros.ocrscanner.utils.BlackListStore
import com.coloros.ocrscanner.utils.LogUtils
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.Env
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.cloudconfig.observable.a_2

class BlackListLoadManager(private val mContext: Context) {
    private var subscription: a_2? = null

    /**
     * By lazy, the controller is built on the first update() with this context and the id
     * "mdp_304", and later updates reuse it.
     */
    private val mCloudConfigCtrl: CloudConfigCtrl by lazy {
        CloudConfigCtrl.a_2()
            .b(Env.RELEASE)
            .w(cloudConfigId)
            .k(ScreentranslationDataService::class.java)
            .e(mContext)
    }

    companion object {
        private const val TAG = "BlackListLoadManager"

        private const val cloudConfigId = "mdp_304"
    }

    /**
     * 释放云控数据的订阅
     */
    fun releaseSubscription() {
        // With no handle stored this does nothing, so a second call, or a call after a failure, is
        // harmless.
        subscription?.b()
        subscription = null
    }

    /**
     * 更新黑名单
     */
    fun update() {
        LogUtils.debug(TAG, "update")
        try {
            updateList()
        } catch (throwable: Throwable) {
            LogUtils.error(TAG, "update err = $throwable")
            // Only a failed subscribe is released here: the cloud data arrives after update()
            // returns, so a live subscription stays until releaseSubscription().
            releaseSubscription()
        }
    }

    private fun updateList() {
        LogUtils.debug(TAG, "update black list")
        // The handle is kept in the field so that releaseSubscription() can reach it after this
        // method returns.
        subscription = mCloudConfigCtrl.a(ScreentranslationDataService::class.java).data
            .o(Scheduler.f.d())
            .l(
                { list: List<ScreentranslationEntity>? ->
                    LogUtils.debug(TAG, "initCloudConfig callback")
                    // A null or empty list leaves the saved blacklist as it was.
                    if (list.isNullOrEmpty()) {
                        LogUtils.debug(TAG, "black list is null or empty！")
                    } else {
                        // The whole list is saved before any entry is logged, and the per-entry
                        // lines print only while the log switch is on.
                        BlackListStore.saveBlackList(mContext, list)
                        LogUtils.debug(TAG, "save screen trans black list successful!")
                        list.forEach { item ->
                            LogUtils.debug(TAG, "${item.black_app_name} : ${item.black_pkg_name}")
                        }
                    }
                },
                { e: Throwable ->
                    LogUtils.error(TAG, "update list err, $e")
                    // The failure callback clears the handle, so a later releaseSubscription()
                    // finds nothing to release.
                    releaseSubscription()
                }
            )
    }
}
