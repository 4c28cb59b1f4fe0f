/*
 * Finds currency amounts in input text of at most 300 characters and adds them to the output as
 * CurrencyRateIntent items. process first cuts digit runs longer than 16 characters and remembers
 * their spans. It then runs each currency entry's pattern from RegexSingleton over the shortened
 * text. A match is kept only if it is short, holds a digit, is not glued to a letter, digit, '-',
 * '/' or '_', parses to a number and the text names that currency. Its indices are mapped back to
 * the unshortened input through toOriginalIndex, and detectAll and detectOnce both run process
 * before calling the base class.
 */
package com.oplus.ointent.regex.rate

import android.content.Context

import com.oplus.ointent.api.base.BaseDetectChain
import com.oplus.ointent.api.config.IntentInput
import com.oplus.ointent.api.config.IntentOutput
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.utils.IntentLog
import com.oplus.ointent.api.utils.Utils
import com.oplus.ointent.regex.RegexSingleton

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 汇率检测
 */
class CurrencyRateDetector constructor(context: Context) : BaseDetectChain(context, TAG) {

    /**
     * The constants are getters with no backing field, so each read just returns the literal.
     */
    companion object {
        private inline val TAG: String
            get() = "CurrencyRateDetector"
        /**
         * Upper bound on input length; any longer text is not scanned at all.
         */
        private inline val NUM_THREE_HUNDRED: Int
            get() = 300
        /**
         * Longest currency match, in characters, that is still accepted; longer matches are logged
         * and skipped.
         */
        private inline val MAX_LENGTH: Int
            get() = 18
        /**
         * Digit runs longer than this are cut from the text before matching, so they can never be
         * read as amounts.
         */
        private inline val NUM_SIXTEEN: Int
            get() = 16
    }

    /**
     * When filterSymbols is true, only the region, the Chinese name or the words 汇率/货币 count.
     * Otherwise the English name, code or symbols count too. The whole filtered text is checked,
     * not just the match.
     */
    private fun isInputMatchCurrencyRate(filterSymbols: Boolean, str: String, entity: CurrencyEntity) = str.let {
        // The Chinese-side hints count in both modes, so text containing 汇率 passes for whatever
        // entity is given.
        it.contains(entity.cRegion) || it.contains(entity.cNameCN) || it.contains("汇率") || it.contains("货币")
    }.let {
        if (!filterSymbols) {
            it || str.contains(entity.cNameEN) || str.contains(entity.cCode) || entity.containerSymbols(str)
        } else {
            it
        }
    }

    /**
     * detectAll is true from detectAll(), which collects every match. It is false from
     * detectOnce(), which returns after the first added intent; that early return also skips
     * setDetectCode and cost recording.
     */
    private fun process(input: IntentInput, output: IntentOutput, detectAll: Boolean) {
        updateThreadName()
        if (checkSkip(input, output)) {
            return
        }
        // 检查禁用的意图
        if (input.options.disabled?.contains(IntentType.CURRENCY_RATE) == true) {
            IntentLog.w(TAG, "process skip [${IntentType.CURRENCY_RATE}] for disable.")
            return
        }

        var textStr = input.inputText
        IntentLog.i(TAG, "process inputStr length: ${textStr.length}")
        // 超过300字符的文本不做检测
        if (textStr.length > NUM_THREE_HUNDRED) {
            return
        }
        IntentLog.d(TAG, "process [intentId = ${input.intentId}] start.")
        val startTime = System.currentTimeMillis()
        val instance = RegexSingleton.INSTANCE
        //过滤字符串中过长的数字串
        val scale = Pattern.compile("(\\d(\\d|,|\\s)*\\.?(\\d|\\s)*)")
        val matcher = scale.matcher(textStr)
        val removedRanges = mutableListOf<IntRange>()
        // The matcher scans the unmodified input, so start() and end() are positions in the
        // original text even after textStr is reassigned, and the spans are recorded in ascending
        // order as toOriginalIndex needs.
        while (matcher.find()) {
            val tmpText = matcher.group()
            if (tmpText.length > NUM_SIXTEEN) {
                // String.replace removes every copy of the run, not only the one just found.
                textStr = textStr.replace(tmpText, "")
                removedRanges.add(matcher.start() until matcher.end())
            }
        }
        IntentLog.d(TAG, "process afterFilterStr: ${textStr.length}")

        // A null list skips all matching, and an entry whose pattern RegexSingleton cannot supply
        // is skipped.
        val list = instance.read(context)
        list?.forEach { item ->
            val pattern = instance.getCurrencyPattern(item) ?: return@forEach
            val matcher: Matcher = pattern.matcher(textStr)
            while (matcher.find()) {
                val text = matcher.group()
                // The block yields a warning message or null; a labelled return leaves only this
                // match, and a non-null message is logged after the block.
                run err@{
                    // A match longer than 18 characters or without any digit is not taken as an
                    // amount.
                    if (text.length > MAX_LENGTH || !text.contains(Regex("\\d"))) {
                        return@err "process ${item.cNameCN} skip for [$text] invalid!"
                    }
                    val start = matcher.start()
                    val end = matcher.end()
                    // A neighbour that is a letter, digit, '-', '/' or '_' means the match sits
                    // inside a larger token, so it is dropped.
                    if (start > 0 && isInvalid(textStr[start - 1])) {
                        IntentLog.w(TAG, "process $text skip for letter-en!")
                        return@err null
                    } else if (end < textStr.length && isInvalid(textStr[end])) {
                        IntentLog.w(TAG, "process $text skip for letter-en!")
                        return@err null
                    } else {
                        // Takes the leading number with an optional Chinese unit; e.g. in a match
                        // "3.5万元" it finds "3.5万".
                        val numPattern =
                            Pattern.compile("\\d(\\d|,|\\s)*\\.?(\\d|\\s)*(万|十万|百万|千万|亿|十亿|百亿|千亿)?")
                        val numMatcher: Matcher = numPattern.matcher(text)
                        var res: Double? = null
                        var multiplier = 1
                        if (numMatcher.find()) {
                            val numStr = numMatcher.group()
                            multiplier = Utils.computeMultiplier(numStr)
                            val fmtNumber = numStr.replace(Regex("(\\s|,|，)"), "")
                                .replace(Regex("(万|十万|百万|千万|亿|十亿|百亿|千亿)"), "")

                            res = fmtNumber.toDoubleOrNull()?.times(multiplier)
                        }

                        // The match is reported as failed when no number could be parsed from it.
                        if (res == null) {
                            return@err "process ${item.cNameCN} for [$text] failed!"
                        }

                        // 保存原始结果
                        if (isInputMatchCurrencyRate(
                                input.options.currencyRateFilterSymbols, textStr, item
                            )
                        ) {
                            // Indices are inclusive: endIndex maps end - 1, the last character of
                            // the match.
                            val rawIntent = CurrencyRateIntent()
                            rawIntent.startIndex = toOriginalIndex(start, removedRanges)
                            rawIntent.endIndex = toOriginalIndex(end - 1, removedRanges)
                            rawIntent.text = text
                            rawIntent.value = res
                            rawIntent.region = item.cRegion
                            rawIntent.nameCN = item.cNameCN
                            rawIntent.nameEN = item.cNameEN
                            rawIntent.code = item.cCode
                            output.addWithFilter(rawIntent, detectAll)
                            // Under detectOnce this leaves the whole process, since forEach's
                            // lambda is inline, so both loops stop.
                            if (!detectAll) {
                                return
                            }
                        }
                        return@err null
                    }
                }?.let {
                    IntentLog.w(TAG, it)
                }
            }
        }
        // Cost runs from after the length check to here, so calls that return early record
        // nothing.
        val endTime = System.currentTimeMillis()
        output.setDetectCode(name, 0)
        val cost = endTime - startTime
        output.addCostForDebug(IntentType.CURRENCY_RATE, cost)
        IntentLog.d(TAG, "process [intentId = ${input.intentId}] end. cost [$cost].")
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
     * Maps an index in the filtered text back to the input text, given the removed spans in
     * ascending order.
     */
    private fun toOriginalIndex(index: Int, removedRanges: List<IntRange>): Int {
        // Because result grows as spans are added, each later span is compared with the index
        // already shifted; e.g. with span 1..20 removed, filtered index 1 becomes 1 + 20 = 21, and
        // spans after the index are left out.
        var result = index
        for (range in removedRanges) {
            if (range.first <= result) {
                result += range.last - range.first + 1
            }
        }
        return result
    }

    /**
     * Letters, digits and '-', '/', '_' count as part of a word; CJK characters are neither upper-
     * nor lower-case, so they act as a boundary.
     */
    private fun isInvalid(c: Char): Boolean {
        if (c.isUpperCase() || c.isLowerCase() || c.isDigit() || c.toString()
                .contains(Regex("(-|/|_)"))
        ) {
            return true
        }
        return false
    }

    override fun release() {
        RegexSingleton.INSTANCE.releaseCurrency()
    }
}
