/*
 * Starts navigation to an address on a connected car, running the checks on a new thread and
 * reporting each outcome to a NavigationStatusListener. The steps run in this order: car
 * connection check, then a lookup of the com.oplus.ocar start-service intent, then the
 * cal-navigation feature check, and only when all three pass, NotionEngine.roamNaviAddress. A
 * failing step reports false with its own code and stops the chain. Engine answers are reported as
 * true, together with the engine's status code and message.
 */
package app.control

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import app.car.OCarUtils
import app.listeners.NavigationStatusListener
import app.util.ErrorCodes
import app.util.Logger
import com.oplus.travelengine.common.entity.AddressInfo
import com.oplus.travelengine.engine.NotionEngine

/** 导航控制相关类  */
object NavigationControl {
    /**
     * 指定地址的导航
     *
     * @param context
     * @param info   地址信息
     */
    @JvmStatic
    fun roamNavi(context: Context, info: AddressInfo?, statusListener: NavigationStatusListener) {
        // Each call gets its own thread, so listener calls from the early checks happen on that
        // thread rather than on the caller's.
        Thread { startRoamNavi(context, statusListener, info) }.start()
    }

    /** 开始导航  */
    private fun startRoamNavi(
        context: Context,
        statusListener: NavigationStatusListener,
        info: AddressInfo?
    ) {
        try {
            Logger.debug("NavigationControl", "roamNaviAddress")
            //校验车机是否支持
            val isCarConnected: Boolean = OCarUtils.isConnectedByVersion(context)
            // Checked first so no service lookup happens without a car; this case reports code 4.
            if (!isCarConnected) {
                Logger.info("NavigationControl", "Car not support.")
                statusListener.onResult(false, 4, ErrorCodes.getMessage(4))
                return
            }
            val intent = Intent("com.oplus.ocar.ability.service.startservice")
            intent.setPackage("com.oplus.ocar")
            val packageManager: PackageManager = context.packageManager
            // MATCH_ALL widens the lookup past the default filtering; null means no matching
            // service exists in that package, reported as -1004.
            val resolveInfo = packageManager.resolveService(
                intent,
                PackageManager.MATCH_ALL
            )
            if (resolveInfo == null) {
                statusListener.onResult(
                    false,
                    -1004,
                    ErrorCodes.getMessage(-1004)
                )
                return
            }
            // The rest of the flow continues in onNaviFeatureChecked once FeatureControl delivers
            // its answer, so this method may return before navigation starts.
            FeatureControl.checkCalNavigation(context) { available ->
                onNaviFeatureChecked(
                    context,
                    info,
                    statusListener,
                    available
                )
            }
        } catch (e: Throwable) {
            // Any throwable from the checks above is reported as -1002.
            Logger.error("NavigationControl", "roamNaviAddress", e)
            statusListener.onResult(
                false, -1002,
                ErrorCodes.getMessage(-1002)
            )
        }
    }

    private fun onNaviFeatureChecked(
        context: Context,
        info: AddressInfo?,
        statusListener: NavigationStatusListener,
        available: Boolean
    ) {
        Logger.debug(
            "NavigationControl",
            "FeatureControl.naviFeatureAvailable: $available"
        )
        if (available) {
            NotionEngine
                .roamNaviAddress(context, info) { statusCode: Int, message: String? ->
                    notifyEngineResult(
                        statusListener,
                        statusCode,
                        message
                    )
                }
        } else {
            // An unavailable feature uses the same -1002 code as an unexpected exception, so a
            // listener cannot tell the two apart by code.
            statusListener.onResult(
                false, -1002,
                ErrorCodes.getMessage(-1002)
            )
        }
    }

    private fun notifyEngineResult(
        statusListener: NavigationStatusListener,
        statusCode: Int,
        message: String?
    ) {
        // Success is true whenever the engine answers, whatever statusCode says; listeners must
        // read statusCode to learn the navigation outcome.
        statusListener.onResult(true, statusCode, message)
    }
}
