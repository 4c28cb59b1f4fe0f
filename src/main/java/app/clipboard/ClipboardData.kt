package app.clipboard

/**
 * 剪贴板数据封装类
 */
data class ClipboardData(
    val htmlText: String? = null,
    val plainText: String? = null
)
