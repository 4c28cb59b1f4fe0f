/*
 * Detector step that suggests a translate intent when the device language is Chinese and the input
 * looks like text in another language. process first runs cheap filters: letter/digit gibberish,
 * code-like text, URLs and, optionally, a high Chinese share. It then asks the shared language
 * client for candidates, checks them with compare and emits a Chinese-to-target TranslateIntent.
 * The base class continues the chain after process; release drops the shared language client.
 */
package com.oplus.ointent.rensalia.lanid

import android.content.Context
import android.os.LocaleList
import com.oplus.ointent.rensalia.AISingleton
import com.oplus.ointent.api.base.BaseDetectChain
import com.oplus.ointent.api.config.IntentInput
import com.oplus.ointent.api.config.IntentOutput
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.utils.IntentLog
import ai.nlu.model.NlpEntity
import app.ai.textclient.LanguageIdClient
import java.util.Locale
import java.util.regex.Pattern

class LanIDDetector(context: Context) : BaseDetectChain(context, TAG) {

    companion object {
        private const val TAG = "LanIDDetector"
        /**
         * Each match is one character from three Unicode ranges that the filters below count as
         * Chinese.
         */
        private const val ZH_REGEX = "[\\u4e00-\\u9fa5]|[\\u3400-\\u4db5]|[\\u2e80-\\u2fdf]"
        private val zhPattern = Pattern.compile(ZH_REGEX)
        private const val URL_REGEX = "(https?|ftp|rtspu?|news|file)://"
        private val urlPattern = Pattern.compile(URL_REGEX)
        private const val CODE_REGEX = "\\d|/|#|\\$|-|\\*|＄|￥"
        private val codePattern = Pattern.compile(CODE_REGEX)
    }

    override fun release() {
        AISingleton.INSTANCE.releaseLanguageClient()
    }

    override fun detectAll(input: IntentInput, output: IntentOutput) {
        process(input, output, true)
        super.detectAll(input, output)
    }

    override fun detectOnce(input: IntentInput, output: IntentOutput) {
        process(input, output, false)
        super.detectOnce(input, output)
    }

    /**
     * Accepts a detection only when its confidences are decisive for the text length. A single
     * entity needs > 0.8. With several, text under 3 characters needs first > 0.2 and second <
     * 0.1, text under 5 needs first > 0.4 and second < 0.2, and longer text needs only first >
     * 0.5. For example, length 4 with 0.45 and 0.15 passes, but 0.45 and 0.25 fails.
     */
    private fun compare(inputText: String, entities: List<NlpEntity>): Boolean {
        val length = inputText.length
        return if (entities.isNotEmpty()) {
            when (entities.size) {
                1 -> {
                    entities[0].confidence > 0.8
                }

                else -> {
                    if (length < 3) {
                        entities[0].confidence > 0.2
                                && entities[1].confidence < 0.1
                    } else if (length < 5) {
                        entities[0].confidence > 0.4
                                && entities[1].confidence < 0.2
                    } else {
                        entities[0].confidence > 0.5
                    }
                }
            }
        } else {
            false
        }
    }

    // 省略包含太多字母和数字的输入
    private fun isValid(input: String): Boolean {
        var other = 0 // 字符总数
        var digits = 0 // 数字数量
        var letters = 0 // 大小写字母数量

        // Checks each prefix. Within the first 30 characters, a prefix made only of digits and
        // cased letters, with at least one of each, makes the input invalid: "a1 hello" fails at
        // "a1", while "ab c1" passes. At the 31st character it returns, invalid only if all 31
        // were letters, so later characters are never examined.
        for (element in input) {
            // 超过 30 个字符时，全为字母则视为无效
            other++
            when {
                element.isDigit() -> {
                    digits++
                }
                element.isUpperCase() || element.isLowerCase() -> {
                    letters++
                }
            }

            val mix = digits + letters
            if (other > 30) {
                return other != letters
            } else {
                // 若小于 30 则不允许输入字母和数字混合的乱码
                if ((mix == other) && digits > 0 && letters > 0) {
                    return false
                }
            }
        }

        return true
    }

    private fun process(input: IntentInput, output: IntentOutput, all: Boolean) {
        updateThreadName()
        if (checkSkip(input, output)) {
            return
        }
        val disabled = input.options.disabled
        if (disabled != null && disabled.contains(IntentType.TRANSLATE)) {
            IntentLog.w(TAG, "process skip [${IntentType.TRANSLATE}] for disable.")
            return
        }

        val inputText = input.inputText

        IntentLog.d(TAG, "process [intentId = ${input.intentId}] start.")
        val start = System.currentTimeMillis()

        if (!isValid(inputText)) {
            IntentLog.w(TAG, "process skip invalid.")
            return
        }

        // 过滤掉编号
        val codeMatcher = codePattern.matcher(inputText)
        var codeCnt = 0
        while (codeMatcher.find()) {
            codeCnt++
        }
        // Uses integer division and skips once code-like characters pass about a quarter of the
        // text. "123-456" gives 7/7 = 1 and "call 12" gives 7/2 = 3, so both are skipped; "hello
        // world 1" gives 13 and continues.
        if (codeCnt != 0 && (inputText.length / codeCnt) <= 3) {
            IntentLog.w(
                TAG,
                "process skip for input / num =  ${inputText.length} / $codeCnt = " +
                        (inputText.length / codeCnt) + "!"
            )
            return;
        }

        if (urlPattern.matcher(inputText).find()) {
            IntentLog.w(TAG, "process skip for input maybe url!")
            return;
        }

        // 过滤掉中文
        var zhCnt = 0
        // zhCnt is counted only when this option is on, and the non-Japanese check below reuses
        // it.
        if (input.options.enhanceLanZHFilter) {
            val zhMatcher = zhPattern.matcher(inputText)
            while (zhMatcher.find()) {
                zhCnt++
                // 若跟多为中文则直接返回；中文大于 70% 不翻译
                val scale = inputText.length.toFloat() / zhCnt
                // Checked at each match, so the skip fires once Chinese passes about 70%: with 10
                // characters, the 7th match gives 10/7 ≈ 1.429 < 1.43.
                if (scale < 1.43f) {
                    IntentLog.w(
                        TAG,
                        "process skip-out for find-zh-scale = $scale < 2.0!"
                    )
                    return
                }
            }
        }

        val lanClient: LanguageIdClient = AISingleton.INSTANCE.createLanguageClient(context)
        val entities = lanClient.detectLanguages(inputText)
        val id = System.currentTimeMillis()

        if (entities != null && entities.isNotEmpty() && compare(inputText, entities)) {
            // Only the first entry of the default locale list decides the source language; any
            // source other than Chinese, or a detected language equal to it, produces no intent.
            val language = LocaleList.getDefault()[0].language
            val target = entities[0].languageTag
            if (language == IntentLanguage.ZH.lan && language != Locale(target).language) {
                // 仅支持中文到指定语言的转换
                val localType = IntentLanguage.find(language)
                // Unsupported detected languages give null and no intent; localType is always ZH
                // here.
                val targetType = IntentLanguage.find(target)
                if (localType != null && targetType != null) {
                    // 若跟多为中文则直接返回；目标为日文时中文大于 50% 不翻译
                    if (input.options.enhanceLanZHFilter && targetType == IntentLanguage.JA) {
                        zhCnt = 0
                        val zhMatcher = zhPattern.matcher(inputText)
                        while (zhMatcher.find()) {
                            zhCnt++
                            val scale = inputText.length.toFloat() / zhCnt
                            // Recounted from zero: 10 characters with 6 Chinese give 10/6 ≈ 1.67
                            // and skip, while 5 give exactly 2.0 and pass.
                            if (scale < 2.0f) {
                                IntentLog.w(
                                    TAG,
                                    "process skip-inner for find-zh-scale = $scale < 2.0!"
                                )
                                return
                            }
                        }
                    } else if (input.options.enhanceLanZHFilter && targetType != IntentLanguage.JA) {
                        // For other targets, any Chinese character found by the earlier count
                        // blocks the intent.
                        if (zhCnt > 0) {
                            IntentLog.w(TAG, "process skip-inner for find-zh-size > 0!")
                            return
                        }
                    }

                    output.addWithFilter(TranslateIntent(inputText, localType, targetType), all)
                }
            }
        }

        val format = System.currentTimeMillis()

        // Reached whenever no filter returned, even when no intent was added, so the detect code
        // marks the step as run.
        output.setDetectCode(name, 0)
        output.addCostForDebug(IntentType.TRANSLATE, format - start)

        IntentLog.d(
            TAG, "process [intentId = ${input.intentId}] end. cost " +
                    "[${id - start} + ${format - id}].")
    }

}
