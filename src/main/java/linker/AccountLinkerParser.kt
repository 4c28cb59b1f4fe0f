/*
 * Accepts http or https URLs whose host is in a fixed list and that LinkUtils.isLinkUrl also
 * accepts, then opens them through LinkUtils.openLink.
 */
package linker

import android.content.Context
import android.net.Uri
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.encodeBase64Twice
import link.LinkUtils

/** 账户连接解析器,用于处理账户相关的链接解析和路由跳转 */
object AccountLinkerParser : UrlParser() {
    private var TAG = "LinkerAccountParser"

    /** 存储账户连接相关的host列表,包含不同环境的域名 */
    private val HOSTS = listOf(
        "account.alpha.example",
        "account.beta.example",
        "account.gamma.example",
        "account.delta.example",
        "account-staging.epsilon.example"
    )

    override fun accepts(url: String): Boolean {
        val uri = runCatching { Uri.parse(url) }.getOrNull()
        // && binds tighter than ||, so this rejects an unparsable URL or any scheme other than
        // http and https.
        if (null == uri || "https" != uri.scheme && "http" != uri.scheme) {
            return false
        }
        if (HOSTS.contains(uri.host) && LinkUtils.isLinkUrl(url)) {
            AppLog.logDebug(TAG, "detect acmeLinker uri host = ${uri.host}")
            return true
        }
        return false
    }

    override fun handle(context: Context, url: String): Boolean {
        return runCatching {
            // Only result code 1000 counts as handled. Any exception from opening or logging also
            // yields false.
            val resultCode = LinkUtils.openLink(context, url)
            AppLog.logDebug(
                TAG,
                "handleRouter url=${url.encodeBase64Twice()}"
            )
            (1000 == resultCode)
        }.getOrDefault(false)
    }
}
