/*
 * Reports whether any network is connected by scanning ConnectivityManager.allNetworkInfo and
 * stopping at the first connected entry.
 */
package app.car.control

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    /**
     * 检查网络连接是否连接上
     * @return true 网络是否连接
     */
    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        var result = false
        // A null or empty array leaves the result false.
        val networks = manager.allNetworkInfo

        if (networks != null && networks.isNotEmpty()) {
            for (info in networks) {
                if (info.isConnected) {
                    result = true
                    break
                }
            }
        }

        return result
    }
}
