/*
 * Fetches a black list of apps from the cloud config service and stores it as JSON in preferences
 * under a fixed key. update() subscribes to the config data through a controller that is built
 * lazily, and the list is handled later in a callback. That callback saves a non-empty list and
 * logs each item's name and package. The subscription is kept in one field so that
 * cancelSubscription() can end it, whether the owner calls it, update() catches a thrown error, or
 * the stream reports an error.
 */
package com.oplus.scanner.screentrans.business

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.Env
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.cloudconfig.observable.a_2
import com.oplus.scanner.common.utils.JsonParseUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.PrefUtils

/*
*<p>
 * 实现对黑名单列表的云下发和更新
 *</p>
 *
 */
class BlackListLoadManager(mContext: Context) {

    companion object {
        private const val BLACK_LIST_CONFIG_CODE: String = "CLOUD_CONFIG_PRODUCT_ID"
        private const val TAG: String = "BlackListLoadManager"
        private const val SP_BLACK_LIST = "pref_screen_translation_black_list"
    }

    private val context: Context
    /**
     * Each update() overwrites this field, so only the newest subscription can be cancelled
     * through it.
     */
    private var subscription: a_2? = null

    init {
        this.context = mContext
    }

    /**
     * Built on first access from fetchCloudList, reading the context given to the constructor at
     * that time.
     */
    private val cloudConfigCtrl: CloudConfigCtrl by lazy {
        CloudConfigCtrl.a_2()
            .a(Env.RELEASE)
            .g(BLACK_LIST_CONFIG_CODE)
            .d(BlackListConfig::class.java)
            .b(context)
    }

    fun cancelSubscription() {
        subscription?.a()
        subscription = null
    }

    fun update() {
        LogUtils2.logInfo(TAG, "update")
        try {
            fetchCloudList()
        } catch (th: Throwable) {
            LogUtils2.logError(TAG, "update err = $th")
            // Only a failed subscribe is cancelled here: the cloud data arrives after update()
            // returns, so a live subscription stays until cancelSubscription().
            cancelSubscription()
        }
    }

    private fun fetchCloudList() {
        LogUtils2.logInfo(TAG, "update black list")
        subscription = cloudConfigCtrl.t(BlackListConfig::class.java)
            .getData()
            .m(Scheduler.f.c())
            .k(
                { blackList: List<BlackListItem>? ->
                    LogUtils2.logInfo(TAG, "initCloudConfig callback")
                    // A null or empty list leaves the preference untouched, so the last saved list
                    // remains stored.
                    if (!blackList.isNullOrEmpty()) {
                        PrefUtils.putString(context, SP_BLACK_LIST, JsonParseUtils.toJson(blackList))
                        LogUtils2.logInfo(TAG, "save screen trans black list successful!")
                        blackList.forEach {
                            LogUtils2.logInfo(TAG, "${  it.black_app_name } : ${  it.black_pkg_name }")
                        }
                    } else {
                        LogUtils2.logInfo(TAG, "black list is null or empty！")
                    }
                },
                { throwable: Throwable ->
                    LogUtils2.logError(TAG, "update list err, $throwable")
                    // Stream errors also clear the field, so a later update() starts from a null
                    // subscription.
                    cancelSubscription()
                }
            )
    }
}
