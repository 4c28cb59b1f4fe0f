/*
 * Scene for screen OCR text with a fixed type list grouped into three parallel batches. It runs
 * either the parallel or the serial path, never the single-pass one. createIO turns enableOnce off
 * on every input it builds.
 */
package com.oplus.ointent.detect.scene

import android.content.Context

import com.oplus.ointent.api.base.IntentOptions
import com.oplus.ointent.api.config.IntentInput
import com.oplus.ointent.api.config.IntentOutput
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.IntentType.*

class ScreenOcrScene(context: Context) : AbsScene(context, "SCREEN_OCR", SCENE_STRATEGY_SCREEN_OCR) {

    companion object {
        /**
         * SCHEDULE_COMPAT is last, so ScheduleIntentDetector becomes the last distinct detector
         * name when normalizeTypeList groups this array.
         */
        val SCENE_STRATEGY_SCREEN_OCR = arrayOf(
            BOOK,
            CURRENCY_RATE,
            EMAIL,
            WEB_URL,
            PHONE,
            ID_NUM,
            BANK_NUM,
            FIGHT_NUM,
            TRAIN_NUM,
            EXPRESS_NUM,
            ADDRESS,

            // 放在最后的时间日程算法
            SCHEDULE_COMPAT,
        )
    }

    // Every type in the second group maps to NerIntentDetector. The schedule type runs alone in
    // the third group.
    override fun getOptimizeStrategies(): Array<Array<IntentType>> {
        return arrayOf(
            // 并行策略1
            arrayOf(BOOK,CURRENCY_RATE,EMAIL,WEB_URL,PHONE),
            // 并行策略2
            arrayOf(ID_NUM, BANK_NUM,FIGHT_NUM,TRAIN_NUM,EXPRESS_NUM,  ADDRESS),
            // 并行策略3
            arrayOf(SCHEDULE_COMPAT),
        )
    }

    override fun createIO(
        text: String,
        options: IntentOptions
    ): Pair<IntentInput, IntentOutput> {
        // enableOnce is cleared on the input's own copy of the options; detect in this scene ignores the
        // flag either way.
        val (input, output) = super.createIO(text, options)

        // screen-ocr不需要单个进行
        input.options.enableOnce = false

        return input to output
    }

    // With optimize off, the whole chain runs in sequence, and a null chain does nothing.
    override fun detect(input: IntentInput, output: IntentOutput) {
        if (input.options.optimize) {
            // 走并行逻辑
            optimizeDetect(input, output)
        } else {
            // 走串行逻辑
            detectChain?.detectAll(input, output)
        }
    }
}
