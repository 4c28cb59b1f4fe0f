/*
 * Exposes OCar service features through FeatureCheckManager and through a generic named-API call.
 * init registers one checker per feature name, and each checker carries the conditions that gate
 * its feature. For EngineFeatureChecker, the checker also carries a call that forwards a callback
 * to the matching OCarService method. callApi connects, resolves the service proxy and relays the
 * callback result to an ApiResultListener. Both paths share the cached proxy, which is dropped on
 * each engine connection.
 */
package com.oplus.travelengine.engine

import M8.OCarCallback
import N8.OCarService
import api.ApiResultListener
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import com.oplus.travelengine.control.checker.AppVersionCheckInfo
import com.oplus.travelengine.control.checker.AppVersionChecker
import com.oplus.travelengine.control.checker.CheckerCondition
import com.oplus.travelengine.control.checker.EngineFeatureChecker
import com.oplus.travelengine.control.checker.FeatureCheckManager
import com.oplus.travelengine.control.checker.OCarApiChecker
import com.oplus.travelengine.control.checker.OCarStateChecker
import com.oplus.travelengine.listener.CallbackReference

/**
 * The engine for the features of the OCar service.
 */
@SuppressLint("StaticFieldLeak")
object OCarEngine : TravelServiceEngine() {

    /**
     * Filled lazily by resolveService and reset in onEngineConnected, so after a reconnect the
     * binder is queried again instead of reused.
     */
    private var mService: OCarService? = null

    /**
     * Returns the cached proxy, or queries the service for this package with 1 and caches whatever
     * fromBinder returns, including null.
     */
    private fun resolveService(): OCarService? {
        return mService ?: OCarService.Stub.fromBinder(service?.queryService(context.packageName, 1)).also {
            mService = it
        }
    }

    override fun onEngineConnected() {
        mService = null
    }

    override fun init() {
        // This checker has a null condition list. Its call invokes calNavigation on the resolved
        // service and is skipped when the proxy is null.
        FeatureCheckManager.registerChecker(
            "feature_cal_navigation", EngineFeatureChecker(
                "feature_cal_navigation",
                checkerList = null,
                engine = this,
                call = { callback -> resolveService()?.calNavigation(callback) }
            ))

        FeatureCheckManager.registerChecker(
            "feature_quick_navigation", EngineFeatureChecker(
                "feature_quick_navigation",
                checkerList = listOf(AppVersionChecker(AppVersionCheckInfo("com.oplus.travelengine", 13000002L))),
                engine = this,
                call = { callback -> resolveService()?.quickNavigation(callback) }
            ))

        // Gated on both packages meeting their minimum versions and on OCarStateChecker(4).
        FeatureCheckManager.registerChecker(
            "feature_address_to_car", EngineFeatureChecker(
                "feature_address_to_car",
                checkerList = listOf<CheckerCondition>(
                    AppVersionChecker(
                        AppVersionCheckInfo("com.oplus.travelengine", 13000002L),
                        AppVersionCheckInfo("com.oplus.ocar", 13000001L)
                    ),
                    OCarStateChecker(4)
                ),
                engine = this,
                call = { callback -> resolveService()?.addressToCar(callback) }
            ))

        FeatureCheckManager.registerChecker(
            "feature_address_collect", EngineFeatureChecker(
                "feature_address_collect",
                checkerList = listOf(AppVersionChecker(AppVersionCheckInfo("com.oplus.travelengine", 13000002L))),
                engine = this,
                call = { callback -> resolveService()?.addressCollect(callback) }
            ))

        // Extras handed to OCarApiChecker together with the API name ShakeNavi.
        val shakeNaviExtras = Bundle().apply {
            putInt("shake_navi_api_type", 0);
        }

        // Registered as an OCarApiChecker with an API name and extras instead of a call lambda.
        FeatureCheckManager.registerChecker(
            "feature_shake_navigation", OCarApiChecker(
                "feature_shake_navigation",
                "ShakeNavi",
                shakeNaviExtras,
                checkerList = listOf(AppVersionChecker(AppVersionCheckInfo("com.oplus.travelengine", 13000002L))),
                engine = this
            ))
    }

    fun callApi(context: Context, apiName: String, bundle: Bundle, listener: ApiResultListener?) {
        val reference = CallbackReference(listener)
        connect(context, {

            resolveService()?.callApi(apiName, bundle, object : OCarCallback.Stub() {
                override fun onResult(code: Int, result: String?, extra: Bundle?) {
                    // A null result is delivered as an empty string, while code and extra pass
                    // through unchanged.
                    reference.dispatch { it?.onResult(code, result ?: "", extra) }
                }
            })
        }, {
            // Connection failure reports code -1 with an empty result and an empty Bundle, then
            // releases the engine.
            reference.dispatch { it?.onResult(-1, "", Bundle()) }
            release()
        })
    }
}
