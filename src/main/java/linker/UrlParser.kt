package linker

import android.content.Context

/**
 * 通用的URL解析器,用于处理URL的解析和处理
 */
abstract class UrlParser {
    /**
     * 判断是否接受处理该URL
     * @param url 需要解析的URL
     * @return 如果可以处理该URL则返回true,否则返回false
     */
    abstract fun accepts(url: String): Boolean

    /**
     * 处理URL的通用方法
     * @param context 上下文对象
     * @param url 需要处理的URL
     * @return 如果处理成功返回true,否则返回false
     */
    fun parse(context: Context, url: String): Boolean {
        // handle is never called for a URL that accepts rejects, so subclasses need not recheck
        // it.
        if (accepts(url)) {
            return handle(context, url)
        }
        return false
    }

    /**
     * URL的具体处理逻辑
     * @param context 上下文对象
     * @param url 需要处理的URL  
     * @return 如果处理成功返回true,否则返回false
     */
    abstract fun handle(context: Context, url: String): Boolean
}
