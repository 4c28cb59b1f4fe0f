/*
 * Scene registered under the name DEFAULT. It supplies its own grouping of intent types for the
 * parallel path and the same three-way choice of detection mode as the customizable scene.
 */
package com.oplus.ointent.detect.scene

import android.content.Context

import com.oplus.ointent.api.config.IntentInput
import com.oplus.ointent.api.config.IntentOutput
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.IntentType.*

class DefaultScene(context: Context) : AbsScene(context, "DEFAULT") {

    // Each inner array is one group of intent types. The third group is empty.
    override fun getOptimizeStrategies(): Array<Array<IntentType>> {
        return arrayOf(
            // 并行策略1：token/email/weburl/tel/book
            arrayOf(TOKEN,EMAIL,WEB_URL,PHONE,BOOK),
            // 并行策略2：汇率
            arrayOf(CURRENCY_RATE),
            // 策略3：空
            arrayOf(),
            // 并行策略4：证件号/银行卡号/NER/日程/地址/翻译
            arrayOf(ID_NUM, BANK_NUM, NER, SCHEDULE, ADDRESS, TRANSLATE),
        )
    }

    // enableOnce takes precedence over optimize. With neither set, the whole chain runs in
    // sequence, and a null chain does nothing.
    override fun detect(input: IntentInput, output: IntentOutput) {
        if (input.options.enableOnce) {
            detectChain?.detectOnce(input, output)

        } else if (input.options.optimize) {
            // 走并行逻辑
            optimizeDetect(input, output)

        } else {
            // 走串行逻辑
            detectChain?.detectAll(input, output)
        }
    }
}
