/*
 * Sets up a BaseClient for the scan endpoint that parses replies as ScanResult2 at a fixed base
 * URL. Its interceptor rebuilds each request with a form-encoded content type, the app version and
 * a constant dataVersion header.
 */
package scanner.cps

import android.content.Context
import com.oplus.scanner.common.base.networks.client.BaseClient
import com.oplus.scanner.common.utils.PkgUtils
import okhttp3.Interceptor
import okhttp3.Response
import java.util.UUID

class ScanClient(private val context: Context) : BaseClient<ScanResult2>(context) {

    companion object {}

    override fun getCookieJar(): Interceptor {
        return Interceptor { chain -> addHeaders(chain) }
    }

    override fun getApiClass(): Class<ScanResult2> {
        return ScanResult2::class.java
    }

    override fun getBaseUrl(): String {
        // Unlike ImprovementPlanClient, this client reads no setting, so the host cannot be
        // changed at runtime.
        return "https://api.scanner.example/scan/"
    }

    // Adds the form content type and client headers; "ouid" is a fresh random id per request.
    private fun addHeaders(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request().newBuilder().header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
            .header("ouid", UUID.randomUUID().toString())
            .header("appVersion", PkgUtils.getAppVersionCode(context)).header("dataVersion", "99").build())
    }
}
