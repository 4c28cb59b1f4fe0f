/*
 * Builds a network client for the LatexConverter API at a fixed OCR gateway base URL. The
 * interceptor returned from getCookieJar sets several headers on each request it handles: a JSON
 * content type, an ouid, the app version code, a fixed data version, and the constructor's sign as
 * Authorization.
 */
package app.latex

import android.content.Context
import com.oplus.scanner.common.base.networks.client.BaseClient
import com.oplus.scanner.common.utils.PkgUtils
import okhttp3.Interceptor
import java.util.UUID

/**
 * OCR 网关客户端：为每个请求附加 JSON 类型、随机 ouid、版本号及签名请求头。
 */
class OcrClient(private val context: Context, private val sign: String) : BaseClient<LatexConverter>(context) {

    override fun getApiClass(): Class<LatexConverter> {
        return LatexConverter::class.java
    }

    override fun getBaseUrl(): String {
        return "https://api-gateway.example/ocr/v1/"
    }

    override fun getCookieJar(): Interceptor = Interceptor { chain ->
        val builder = chain.request().newBuilder()
        // OkHttp's header() replaces any existing value with the same name, so these values
        // override headers already set on the request.
        builder.header("Content-Type", "application/json;charset=utf-8")
        // A fresh random UUID is drawn on each pass through the interceptor, not once per client.
        builder.header("ouid", UUID.randomUUID().toString())
        builder.header("appVersion", PkgUtils.getAppVersionCode(context))
        builder.header("dataVersion", "99")
        builder.header("Authorization", sign)
        chain.proceed(builder.build())
    }
}
