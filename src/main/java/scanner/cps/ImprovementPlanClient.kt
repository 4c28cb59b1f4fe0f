/*
 * Sets up a BaseClient for the CPS endpoint that parses replies as ImprovementResult. getBaseUrl
 * chooses the host: a non-empty PREF_SERVER_URL setting wins, and otherwise the production address
 * is used. getCookieJar supplies an OkHttp interceptor that rebuilds every outgoing request with a
 * JSON content type plus device, OS, app version and plan headers before passing it down the
 * chain.
 */
package scanner.cps

import android.content.Context
import android.os.Build
import com.oplus.scanner.common.base.networks.client.BaseClient
import com.oplus.scanner.common.utils.DeviceInfoModel
import com.oplus.scanner.common.utils.DevicesUtils
import com.oplus.scanner.common.utils.PkgUtils
import com.oplus.scanner.common.utils.PreferenceUtils
import okhttp3.Interceptor
import okhttp3.Response
import osinfo.OsVersionInfo

class ImprovementPlanClient(private val context: Context, private val fromPackage: String) : BaseClient<ImprovementResult>(context) {

    companion object {
        /** The mall server's address (a setting); unset, the client keeps its own address below. */
        const val PREF_SERVER_URL = "pref_mall_server_url"
    }

    override fun getCookieJar(): Interceptor {
        return Interceptor { chain -> buildHeaders(chain) }
    }

    override fun getApiClass(): Class<ImprovementResult> {
        return ImprovementResult::class.java
    }

    override fun getBaseUrl(): String {
        // The setting is read on each call, so a changed server address takes effect the next time
        // a base URL is requested.
        val setting = PreferenceUtils.getPreference(context, PREF_SERVER_URL, "")
        if (setting.isNotEmpty()) return setting
        return if (isPlanEnabled()) {
             "http://test.scanner.example/v2/scan/cps/"
        } else {
            "https://api.scanner.example/scan/v2/scan/cps/"
        }
    }

    // Always false, so the production host is used.
    private fun isPlanEnabled(): Boolean {
        return false
    }

    private fun buildHeaders(chain: Interceptor.Chain): Response {
        // The stored Boolean, false by default, is sent as the text "true" or "false" in the
        // UX-Plan header.
        val plan = PreferenceUtils.getPreference(context, "improvement_plan_enable", false).toString()
        // header() replaces any header of the same name already on the request. clientSource is
        // fromPackage when that is non-empty and this app's package name otherwise, so a caller
        // that passes no package is reported as this app.
        return chain.proceed(chain.request().newBuilder().header("Content-Type", "application/json")
            .header("model", Build.MODEL).header("ouid", DeviceInfoModel.getOpenId(context))
            .header("appVersion", PkgUtils.getAppVersionCode(context)).header("UX-Plan", plan)
            .header("Android-Version", DevicesUtils.getSystemProperty("ro.build.version.release"))
            .header("Coloros-Version", OsVersionInfo.getOsVersion().toString())
            .header("Ota-Version", DevicesUtils.getSystemProperty("ro.build.version.ota"))
            .header("X-Brand", Build.BRAND.lowercase())
            .header("clientSource", if (fromPackage.isNotEmpty()) fromPackage else context.packageName).build())
    }
}
