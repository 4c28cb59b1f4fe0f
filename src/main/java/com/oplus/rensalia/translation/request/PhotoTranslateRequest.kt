package com.oplus.rensalia.translation.request

import com.oplus.rensalia.translation.model.YoudaoInfo

class PhotoTranslateRequest {
    companion object {
        // 翻译算法类型
        const val ALGORITHM_SELF = 0 // 自研
        const val ALGORITHM_AZURE = 1 // Azure
        const val ALGORITHM_GOOGLE = 2 // Google
        const val ALGORITHM_YOUDAO = 3 // 有道

        // 云侧返回结果类型
        const val CLOUD_MODEL_JSON = 0 // 返回翻译坐标和翻译结果
        /**
         * Defaults are pictureTransModel 0, CLOUD_MODEL_JSON, and algorithmModel 0,
         * ALGORITHM_SELF.
         */
        const val CLOUD_MODEL_PIC = 1 // 返回图片

        // 端侧返回结果类型
        const val DEVICE_MODEL = 2

    }

    // 翻译图片内容
    var imageBytes: String = ""

    /**
     * Unlike the other requests, requestId here is nullable and starts null.
     */
    var requestId: String? = null

    // 源语言
    var sourceLanguage: String? = null

    // 目标语言
    var targetLanguage: String = ""

    // 翻译结果类型 0-json 1-图片
    var pictureTransModel: Int = 0

    // 翻译源 0-自研 1-Azure 2-Google 3-有道
    var algorithmModel: Int = 0

    //有道翻译 入参体
    var youdaoInfo: YoudaoInfo? = null // 有道翻译

    // 预留扩展字段
    var extend: Map<String, Any>? = null

}
