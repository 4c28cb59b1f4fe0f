/*
 * Reports through a callback whether a named travel-engine feature is usable. checkCalNavigation
 * passes a fixed feature name to checkTravelFeature. That method answers false itself when the
 * com.oplus.travelengine package is missing or anything throws, and otherwise leaves the answer to
 * FeatureCheckManager.
 */
package app.control

import android.content.Context
import app.listeners.FeatureCallback
import app.util.AppUtils
import app.util.Logger
import com.oplus.travelengine.control.checker.FeatureCheckManager

/**
 * 功能可用校验控制类
 */
object FeatureControl {
    /**
     * 校验导航功能是否可用
     */
    @JvmStatic
    fun checkCalNavigation(context: Context, callback: FeatureCallback) {
        checkTravelFeature(context, "feature_cal_navigation", callback)
    }

    /**
     * 检查出行引擎中指定 Feature 的可用性
     *
     * @param context context
     * @param featureType feature 类型
     * @param callback 结果回调
     */
    @JvmStatic
    fun checkTravelFeature(
        context: Context,
        featureType: String,
        callback: FeatureCallback
    ) {
        try {
            Logger.debug("FeatureControl", "travelFeatureAvailable. featureType: $featureType")
            val appInstalled =
                AppUtils.isPackageInstalled(context, "com.oplus.travelengine")
            Logger.debug("FeatureControl", "app installed: $appInstalled")
            // Without the package, FeatureCheckManager is never reached.
            if (appInstalled) {
                FeatureCheckManager.checkFeature(context, featureType, callback)
            } else {
                callback.onResult(false)
            }
        } catch (e: Throwable) {
            Logger.error("FeatureControl", "travelFeatureAvailable", e)
            // Catching Throwable means errors, not only exceptions, reach the caller as false
            // rather than escaping.
            callback.onResult(false)
        }
    }
}
