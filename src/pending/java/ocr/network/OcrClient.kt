/*
 * Configures a BaseClient for OcrApi with a 15-second timeout and a fixed base URL. getCookieJar
 * returns an interceptor that rebuilds each outgoing request. It passes name/value pairs to a:
 * content type, a fresh ouid, the app version code, a fixed dataVersion and the sign as
 * Authorization. It then proceeds with the rebuilt request.
 */
package ocr.network

import android.content.Context
import com.oplus.scanner.common.base.networks.client.BaseClient
import com.oplus.scanner.common.utils.PkgUtils
import okhttp3.Interceptor
import okhttp3.Response
import java.util.UUID

/**
 * OCR客户端
 *
 */
class OcrClient(private val context: Context, private val sign: String) :
    BaseClient<OcrApi>(context) {

    override fun getCookieJar(): Interceptor {
        // The lambda captures this client so the companion's addHeaders can read its private
        // context and sign.
        return Interceptor { chain -> addHeaders(this@OcrClient, chain) }
    }

    override fun getApiClass(): Class<OcrApi> {
        return OcrApi::class.java
    }

    override fun getTimeoutSeconds(): Long {
        return 15L
    }

    override fun getBaseUrl(): String {
        return "https://gateway.example/ocr/v1/"
    }

    companion object {
        private fun addHeaders(client: OcrClient, chain: Interceptor.Chain): Response {
            // A new random UUID is made per request, so each call carries its own ouid, while the
            // sign stays the same for every request.
            val ouid = UUID.randomUUID().toString()
            val rb = chain.request().newBuilder()
                .a("Content-Type", "application/json;charset=utf-8")
                .a("ouid", ouid)
                .a("appVersion", PkgUtils.getAppVersionCode(client.context))
                .a("dataVersion", "99")
                .a("Authorization", client.sign)
            return chain.proceed(rb.build())
        }
    }
}
