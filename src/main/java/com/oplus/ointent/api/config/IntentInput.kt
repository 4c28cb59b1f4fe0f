package com.oplus.ointent.api.config

import com.oplus.ointent.api.base.IIntentInterceptor
import com.oplus.ointent.api.base.IntentOptions

/**
 * 判断输入，分拆成多个参数。 com.oplus.ointent.api.config
 */
data class IntentInput(val intentId: String, val inputText: String) {

    /**
     * 外部提交识别的意图类型优先级
     */
    var priority: Array<IntentType> = arrayOf()

    /**
     * 配置参数，开启哪些识别配置
     */
    var options: IntentOptions = IntentOptions.DEFAULT_OPTIONS

    /**
     * 可选的拦截器，介入到识别结果输出前。
     */
    var interceptor: IIntentInterceptor? = null
}
