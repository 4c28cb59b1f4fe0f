/*
 * Clipboard scene over a fourteen-type strategy that always runs full detection and sets a
 * currency-symbol filter flag. It installs an interceptor on each input that reports true when the
 * current output meets isNeedIntercept's conditions. When several results are all allowed
 * alongside a schedule, detect keeps only SCHEDULE entries. The optimized path splits the types
 * into five groups, runs them in parallel, and merges the results in order, stopping early once
 * isNeedIntercept is met or a single full token covers the input.
 */
package com.oplus.ointent.detect.scene

import android.content.Context

import com.oplus.ointent.api.base.IIntentInterceptor
import com.oplus.ointent.api.base.IntentOptions
import com.oplus.ointent.api.config.IntentInput
import com.oplus.ointent.api.config.IntentOutput
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.utils.IntentLog
import com.oplus.ointent.regex.tel.TelPhoneIntent

import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

class ClipboardScene(context: Context): AbsScene(
    context, "CLIPBOARD",
    SCENE_STRATEGY_CLIPBOARD
) {
    companion object {
        /**
         * This order becomes the priority of the input and output through AbsScene.createIO.
         */
        val SCENE_STRATEGY_CLIPBOARD = arrayOf(
            IntentType.TOKEN,
            IntentType.CURRENCY_RATE,
            IntentType.EMAIL,
            IntentType.WEB_URL,
            IntentType.PHONE,
            IntentType.TRANSLATE,
            IntentType.NER,
            IntentType.ID_NUM,
            IntentType.BANK_NUM,
            IntentType.FIGHT_NUM,
            IntentType.TRAIN_NUM,
            IntentType.EXPRESS_NUM,
            IntentType.ADDRESS,
            IntentType.SCHEDULE)

        /**
         * A result counts as an allowed phone only when it is the sole PHONE entry and its value
         * equals this string.
         */
        private const val RAILWAY_HOTLINE = "12306"
    }

    /**
     * check multi intent without schedule.
     */
    private fun isMultiIntentAndNotSchedule(output: IntentOutput): Boolean {
        // True with two or more intents, when onlyContains rejects the four listed types and the
        // phone check fails. EMAIL plus a PHONE with some other number gives true; EMAIL plus
        // WEB_URL with no phone gives false.
        return (output.intentList?.size ?: 0) > 1
                && !output.onlyContains(
            IntentType.TRAIN_NUM, IntentType.FIGHT_NUM,
            IntentType.ADDRESS, IntentType.PHONE)
                && !isNoneOrAllowedPhone(output)
    }

    /**
     * check multi intent(only) with schedule.
     */
    private fun isMultiIntentForSchedule(output: IntentOutput): Boolean {
        // All four checks must pass: two or more intents, onlyContains accepts the nine listed
        // types, phones are absent or allowed, and a SCHEDULE is present.
        if ((output.intentList?.size ?: 0) > 1) {
            if (output.onlyContains(
                    IntentType.TRAIN_NUM,
                    IntentType.FIGHT_NUM,
                    IntentType.ADDRESS,
                    IntentType.SCHEDULE,
                    IntentType.PHONE,
                    IntentType.ID_NUM,
                    IntentType.BANK_NUM,
                    IntentType.EMAIL,
                    IntentType.WEB_URL
                ) && isNoneOrAllowedPhone(output) && output.contains(IntentType.SCHEDULE)
            ) {
                return true
            }
        }
        return false
    }

    private fun isNeedIntercept(output: IntentOutput): Boolean {
        // isFirstToken is checked first, and the two multi-intent checks run only if it is false.
        return output.isFirstToken()
                || isMultiIntentAndNotSchedule(output)
                || isMultiIntentForSchedule(output)
    }

    private fun isNoneOrAllowedPhone(output: IntentOutput): Boolean {
        // No PHONE entry or an empty list gives true. One TelPhoneIntent equal to RAILWAY_HOTLINE
        // gives true. Two phones, even both equal to it, give false, and so does a single entry of
        // another class, because the safe cast yields null.
        val phoneList = output[IntentType.PHONE] ?: return true

        if (phoneList.isEmpty() || (phoneList.size == 1 && (phoneList[0] as? TelPhoneIntent)?.value == RAILWAY_HOTLINE)) {
            return true
        }

        return false
    }

    /**
     * 剪切板场景关闭单次检测，并按检测结果拦截后续检测
     */
    override fun createIO(text: String, options: IntentOptions): Pair<IntentInput, IntentOutput> {
        val intentIOPair = super.createIO(text, options)
        // The change applies to the input's cloned options, so the chain always runs detectAll
        // rather than detectOnce.
        intentIOPair.first.options.enableOnce = false
        // The interceptor reports true when the current output meets isNeedIntercept's conditions,
        // the same ones used to stop the optimized merge.
        intentIOPair.first.interceptor = object : IIntentInterceptor {
            override fun isInterrupt(
                input: IntentInput,
                output: IntentOutput,
                detectName: String
            ): Boolean {
                return isNeedIntercept(output)
            }
        }
        return intentIOPair
    }

    override fun detect(input: IntentInput, output: IntentOutput) {
        // The flag is set on the input's own options before either path runs.
        input.options.currencyRateFilterSymbols = true
        if (input.options.optimize) {
            optimizeDetect(input, output)
        } else {
            detectChain?.detectAll(input, output)
        }

        // Checked after all detection: for TRAIN_NUM plus SCHEDULE, the filter passed to
        // removeAllButFilter matches only SCHEDULE.
        if (isMultiIntentForSchedule(output)) {
            output.removeAllButFilter {
                it == IntentType.SCHEDULE
            }
        }
    }

    /**
     * Five groups that cover the same fourteen types as the strategy; their order is also the
     * merge order in optimizeDetect.
     */
    override fun getOptimizeStrategies(): Array<Array<IntentType>> {
        return arrayOf(
            arrayOf(IntentType.TOKEN),
            arrayOf(IntentType.CURRENCY_RATE, IntentType.EMAIL, IntentType.WEB_URL, IntentType.PHONE),
            arrayOf(IntentType.TRANSLATE),
            arrayOf(
                IntentType.NER, IntentType.ID_NUM, IntentType.BANK_NUM,
                IntentType.FIGHT_NUM, IntentType.TRAIN_NUM,
                IntentType.EXPRESS_NUM, IntentType.ADDRESS
            ),
            arrayOf(IntentType.SCHEDULE)
        )
    }

    override fun optimizeDetect(input: IntentInput, output: IntentOutput) {
        IntentLog.d(name, "optimizeDetect")
        val chainList = createChains(getOptimizeStrategies())
        val executor = SceneManager.INSTANCE.getExecutor()
        val futureList = arrayListOf<Future<IntentOutput>>()
        chainList.forEach { chain ->
            val taskOutput = createOutput(input)
            val future = executor.submit(Callable {
                chain.detectAll(input, taskOutput)
                taskOutput
            })
            futureList.add(future)
        }
        // 按顺序合并各任务结果，满足拦截条件时停止合并
        val loopSize = futureList.size
        // The checks run before each merge, so they only see earlier groups. If isNeedIntercept is
        // true after the TOKEN group merges, the loop breaks at i = 1, and the four other results
        // are never read, although their tasks were submitted.
        for (i in 0 until  loopSize) {
            if (isNeedIntercept(output)) {
                IntentLog.d(name, "optimizeDetect skip task $i")
                break
            }
            if (output.isJustOneFullToken(input.inputText)) {
                break
            }
            try {
                // A timeout after NUM_TEN seconds or a task failure is logged, and the loop goes
                // on to the next group.
                output.addOutput(futureList[i].get(NUM_TEN, TimeUnit.SECONDS))
            } catch (e: Throwable) {
                IntentLog.e(name, "optimizeDetect Error: $e")
            }
        }
    }
}
