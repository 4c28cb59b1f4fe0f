/*
 * Offers a scanned result to each URL parser in turn and reports whether one of them handled it.
 */
package linker

import android.content.Context
import com.oplus.scanner.common.utils.PkgUtils

/**  
 * 链接路由器，用于处理不同类型的链接解析和路由跳转
 */
object LinkerRouter {
    /**
     * 处理链接的路由方法
     * @param context 上下文对象
     * @param result 待处理的链接字符串
     * @return 如果链接被成功处理返回true,否则返回false
     */
    fun route(context: Context, result: String): Boolean {
        // The QR-code parser goes first. A parser that accepts the URL but fails to handle it
        // falls through to the next.
        if (QrCodeLinkerParser.parse(context, result)) return true
        if (AccountLinkerParser.parse(context, result)) return true
        return false
    }

    /**
     * 判断getReferrer()返回的包名是否为连接器的包名
     */
    fun isLinkerInstalled(): Boolean {
        return "com.oplus.linker" == PkgUtils.getReferrer()
    }
}
