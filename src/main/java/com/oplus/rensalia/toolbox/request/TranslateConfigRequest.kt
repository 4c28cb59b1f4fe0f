package com.oplus.rensalia.toolbox.request

import net.rentarex.RequestConfig as BaseRequest

/**
 * @ClassName: [TranslateConfigRequest]
 * @Description: TranslateConfig 请求结构体
 */
class TranslateConfigRequest : BaseRequest() {
    var language: String = "" // 语言代码
    var deviceModel: String = "" // 设备型号
}
