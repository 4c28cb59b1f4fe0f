/*
 * Chooses between two map apps by their launch counts from UsageStatsManager. It opens the chosen
 * one with a geo query built from selected text and opens an app-store link in a preferred market
 * package. isGaodeMostUsed supplies the isGaode argument that openMapApp expects.
 * hasRecentMapUsage only reports whether any usage statistics can be read at all. openMapApp and
 * openMarket catch and log launch errors.
 */
package app.car.control

import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.oplus.supertext.core.utils.MiscUtils
import com.oplus.supertext.core.utils.SuperTextLog
import kotlin.math.max

object MapAppUtils {

    /**
     * Reads the launch count through reflection on a declared field. A missing or inaccessible
     * field is rethrown as RuntimeException and propagates out of isGaodeMostUsed.
     */
    private fun getLaunchCount(usageStats: UsageStats): Int {
        try {
            val field = usageStats.javaClass.getDeclaredField("mLaunchCount")
            return field.getInt(usageStats)
        } catch (e: IllegalAccessException) {
            throw RuntimeException(e)
        } catch (e: NoSuchFieldException) {
            throw RuntimeException(e)
        }
    }

    fun isGaodeMostUsed(context: Context): Boolean {
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        // The window is the last 24 hours: 1000 * 60 * 60 * 24 is 86,400,000 ms before now.
        val currentTime = System.currentTimeMillis()
        //判断高德地图和百度地图的使用次数
        val stats = usageStatsManager.queryUsageStats(
            UsageStatsManager.INTERVAL_DAILY, currentTime - 1000 * 60 * 60 * 24,
            currentTime
        )
        var launchCountGaode = 0
        var launchCountBaidu = 0
        if (stats != null) {
            if (stats.size > 0) {
                for (usageStats in stats) {
                    if ("com.autonavi.minimap" == usageStats.packageName) {
                        // If a package has several daily entries, the one seen last in the list
                        // wins, since each match overwrites the count.
                        launchCountGaode = getLaunchCount(usageStats)
                    }
                    if ("com.baidu.BaiduMap" == usageStats.packageName) {
                        launchCountBaidu = getLaunchCount(usageStats)
                    }
                }
            }
        }
        SuperTextLog.debug(
            "MapAppUtils", "getRecentMapApp: launchCountGaode= $launchCountGaode, launchCountBaidu= $launchCountBaidu")
        // Ties favour Gaode, and so does the no-data case. For example, counts 3 and 3, or 0 and
        // 0, return true; 2 and 5 return false.
        val isGaode = max(launchCountGaode, launchCountBaidu) == launchCountGaode
        return isGaode
    }

    fun hasRecentMapUsage(context: Context): Boolean {
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val currentTime = System.currentTimeMillis()
        // Queries from epoch 0, so this is true when any package has any usage entry, not only map
        // apps.
        val stats = usageStatsManager.queryUsageStats(
            UsageStatsManager.INTERVAL_BEST
            , 0, currentTime
        )

        return stats != null && stats.size != 0
    }

    fun openMapApp(context: Context, linkText: String, isGaode: Boolean) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            // The text is encoded and appended, e.g. "Park Rd" gives "geo:,?q=Park%20Rd".
            val uriStr = "geo:,?q="
            val uri = uriStr + Uri.encode(linkText)
            intent.data = Uri.parse(uri)
            // Assigning flags replaces any earlier ones, so only CLEAR_TASK is set and NEW_TASK is
            // not.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK

            if (isGaode) {
                intent.setPackage("com.autonavi.minimap")
            } else {
                intent.setPackage("com.baidu.BaiduMap")
            }
            context.startActivity(intent)
            SuperTextLog.info("MapAppUtils", "openMapApp success, pkg= "
                    + intent.getPackage() + ", scheme= " + uri)
        } catch (e: Exception) {
            SuperTextLog.error("MapAppUtils", "openMapApp error, " + e.message)
        }
    }

    fun openMarket(url: String, context: Context) {
        if (TextUtils.isEmpty(url)) {
            SuperTextLog.debug("MapAppUtils", "openMarket: url isEmpty")
            return
        }
        SuperTextLog.info("MapAppUtils", "openMarket: url= " + url.maskMiddle())
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            // Without either market package enabled, no package is set and the system resolves the
            // view intent.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            if (MiscUtils.isAppEnabled(context, "com.oppo.market")) {
                SuperTextLog.debug("MapAppUtils", "openMarket: use PKG_NAME_MARKET_OPPO")
                intent.setPackage("com.oppo.market")
            } else if (MiscUtils.isAppEnabled(context, "com.heytap.market")) {
                SuperTextLog.debug("MapAppUtils", "openMarket: use PKG_NAME_MARKET_HEYTAP")
                intent.setPackage("com.heytap.market")
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            SuperTextLog.error("MapAppUtils", "openMarket error, " + e.message)
        }
    }
}
