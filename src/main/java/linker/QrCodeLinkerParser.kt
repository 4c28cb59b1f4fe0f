/*
 * Recognizes QR-code URLs meant for a separate linker app and launches that app's scan activity
 * with the URL. accepts checks, in order, the feature flag, SDK 35 or above, an http or https
 * scheme, the path prefix and a host from HOST_LIST.
 */
package linker

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.FeatureFlags
import com.oplus.scanner.common.utils.SdkVersionChecker
import java.nio.charset.StandardCharsets

/** Mac二维码链接解析器,用于处理QrCode相关的链接解析和路由跳转 */
object QrCodeLinkerParser : UrlParser() {
    private var TAG = "LinkerMacParser"

    /** 允许的host列表,解码失败时为空列表 */
    private val HOST_LIST = runCatching {
        // Decoded once when the object initializes. If any entry fails, the whole list is empty,
        // and accepts then rejects every URL.
        listOf(
            "cGMtYXNzaXN0YW50LWNuLmFsbGF3bmZzLmNvbQ==",
            "cGMtYXNzaXN0YW50LWluLmFsbGF3bm9mcy5jb20=",
            "cGMtYXNzaXN0YW50LWV1LmFsbGF3bm9mcy5jb20=",
            "cGMtYXNzaXN0YW50LXNnLmFsbGF3bm9mcy5jb20=",
            "cGMtYXNzaXN0YW50LXVzLmFsbGF3bm9mcy5jb20="
        ).map {
            String(Base64.decode(it, Base64.DEFAULT), StandardCharsets.UTF_8)
        }
    }.getOrDefault(listOf())

    override fun accepts(url: String): Boolean {
        val support = FeatureFlags.isLinkerSupported()
        AppLog.logDebug(TAG, "support acme linker $support")
        if (!support) {
            return false
        }
        if (!SdkVersionChecker.isSdk35OrAbove()) {
            return false
        }
        val uri = runCatching { Uri.parse(url) }.getOrNull()
        // 如果uri为空，则直接返回
        if (null == uri || "https" != uri.scheme && "http" != uri.scheme) {
            return false
        }
        // 如果路径不匹配，则直接返回
        uri.path?.let { path ->
            if (!path.startsWith("/h5/index.html")) {
                // A URI with a null path skips this prefix check; only a path that is present but
                // lacks the prefix is rejected.
                AppLog.logDebug(TAG, "path ${uri.path} not satisfy startsWith")
                return false
            }
        }
        // 如果host列表不包含uri的host，则直接返回
        if (HOST_LIST.contains(uri.host)) {
            // The host must equal one of the decoded entries exactly as a string.
            AppLog.logDebug(TAG, "detect acmeLinker uri host = ${uri.host}")
            return true
        }
        return false
    }

    /** 构建启动连接页面的Intent */
    private fun buildIntent(url: String) = Intent().apply {
        // NEW_TASK lets this start from a non-Activity context. CLEAR_TOP closes any activities
        // above an existing instance of the target in its task.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        action = Intent.ACTION_VIEW
        `package` = "com.oplus.linker"
        component = ComponentName(
            "com.oplus.linker",
            "com.oplus.linker.synergy.ui.activity.QrCodeScanActivity"
        )
        data = Uri.parse(url)
    }

    override fun handle(context: Context, url: String): Boolean {
        return runCatching {
            // If the activity can't be started, for example when its app isn't installed, the
            // exception is swallowed and false is returned.
            context.startActivity(buildIntent(url))
            true
        }.getOrDefault(false)
    }
}
