/*
 * Builds a screen-recognition NER scene that detects phone, name, address and schedule intents.
 * Every input this scene builds has enableOnce forced off. Detection then either runs the staged
 * optimized path or hands the input to the detect chain to run all detectors.
 */
package com.oplus.ointent.detect.scene

import android.content.Context
import com.oplus.ointent.api.base.IntentOptions
import com.oplus.ointent.api.config.IntentInput
import com.oplus.ointent.api.config.IntentOutput
import com.oplus.ointent.api.config.IntentType

class OcrNerScene(context: Context) :
    AbsScene(context, "OCR_NER", SCENE_STRATEGY_CUI_NER) {
    override fun createIO(text: String, options: IntentOptions): Pair<IntentInput, IntentOutput> {
        return super.createIO(text, options).also {
            // 识屏NER链路，禁用enableOnce，确保产生所有的类型
            it.first.options.enableOnce = false
        }
    }

    override fun detect(input: IntentInput, output: IntentOutput) {
        if (input.options.optimize) {
            optimizeDetect(input, output)
        } else {
            // detectChain is nullable; when it is null nothing runs and output is left as it was.
            detectChain?.detectAll(input, output)
        }
    }

    override fun getOptimizeStrategies(): Array<Array<IntentType>> {
        // Each inner array is one stage group: PHONE alone, NAME with ADDRESS, then SCHEDULE_ALL.
        // The three groups together cover the same four types as SCENE_STRATEGY_CUI_NER.
        return arrayOf(
            arrayOf(IntentType.PHONE),
            arrayOf(IntentType.NAME, IntentType.ADDRESS),
            arrayOf(IntentType.SCHEDULE_ALL)
        )
    }

    companion object {
        val SCENE_STRATEGY_CUI_NER =
            arrayOf(IntentType.PHONE, IntentType.NAME, IntentType.ADDRESS, IntentType.SCHEDULE_ALL)
    }
}
