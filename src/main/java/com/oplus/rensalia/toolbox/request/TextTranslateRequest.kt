package com.oplus.rensalia.toolbox.request

import net.rentarex.RequestConfig as BaseRequest

/**
 * @ClassName: [TextTranslateRequest]
 * @Description: TranslateRequest 请求结构体
 */
class TextTranslateRequest : BaseRequest() {
    var region: String = "" // 地区，默认值为空字符串
    var deviceModel: String = "" // 设备型号，默认值为空字符串
    var sourceLanguage: String? = null // 源语言，可空
    var targetLanguage: String = "" // 目标语言，默认值为空字符串
    var text: List<String>? = null // 待翻译的文本，可空
}
