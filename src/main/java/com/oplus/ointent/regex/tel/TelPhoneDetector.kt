/*
 * Finds phone numbers in input text and adds each as a TelPhoneIntent with a start, an inclusive
 * end, the raw text, a cleaned value and a type name. process runs three passes over the same
 * text. The first is libphonenumber's findNumbers, filtered to valid or valid short numbers. The
 * second is two built-in regexes tagged "MOBILE", and the third is custom patterns from
 * RegexSingleton.readPhone, each tagged with its entry's name. PhoneNumberUtil comes lazily from
 * RegexSingleton and ShortNumberInfo is derived from it, so both are built on first use.
 */
package com.oplus.ointent.regex.tel

import android.content.Context
import android.telephony.PhoneNumberUtils

import com.oplus.ointent.api.base.BaseDetectChain
import com.oplus.ointent.api.config.IntentInput
import com.oplus.ointent.api.config.IntentOutput
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.utils.IntentLog
import com.oplus.ointent.regex.RegexSingleton

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.ShortNumberInfo

import java.util.Locale
import java.util.regex.Pattern

/**
 * 电话号码检测
 */
class TelPhoneDetector constructor(context: Context) :
    BaseDetectChain(context, TAG) {

    /**
     * REGEX_COMMON accepts 11 digits, 7 to 8 digits, or a 3 to 4 digit prefix, a dash and 7 to 8
     * digits, each optionally followed by a dash and a 1 to 4 digit extension, e.g. "010-1234567";
     * REGEX_COMMON_HOTLINE allows spaces around dashes and an optional second dash, e.g. "400 -
     * 800-1234".
     */
    companion object {
        private inline val TAG: String
            get() = "TelPhoneDetector"
        //正则表达式 普通固话加手机号
        private inline val REGEX_COMMON: String
            get() = "((\\d{11})|((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})))"

        //正则表达式 普通固话
        private inline val REGEX_COMMON_HOTLINE: String
            get() = "\\d{3,10}\\s*-\\s*\\d{1,5}\\s*-{0,1}\\s*\\d{3,8}\\s*\\d{0,8}\\s*\\d{0,8}"
    }

    /**
     * lazy's default mode is synchronized, so concurrent first uses build it once, and it is kept
     * for this detector's lifetime.
     */
    private val phoneNumberUtil: PhoneNumberUtil by lazy {
        RegexSingleton.INSTANCE.createPhoneNumUtil(context)
    }

    private val shortNumInfo: ShortNumberInfo by lazy {
        phoneNumberUtil.shortNumberInfo
    }

    /**
     * Matches glued to a digit on either side are skipped. value drops '-' and whitespace. With
     * detectAll false this returns from matchPhone only, so process still runs the remaining
     * patterns.
     */
    private fun matchPhone(
        regex: String, inputStr: String, output: IntentOutput, detectAll: Boolean, specType: String
    ) {
        // The pattern is compiled on every call, including custom patterns from the phone list.
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(inputStr)
        while (matcher.find()) {
            val number = matcher.group()
            val start = matcher.start()
            val end = matcher.end()
            // A digit right before or after means the match cut a longer number, e.g. 8 digits out
            // of a 9-digit run.
            if (start > 0 && inputStr[start - 1].isDigit()) {
                IntentLog.w(
                    TAG, "matchPhone $pattern skip $matcher for invalid!"
                )
            } else if (end < inputStr.length && inputStr[end].isDigit()) {
                IntentLog.w(TAG, "matchPhone $pattern skip $matcher for invalid!")
            } else {
                val rawIntent = TelPhoneIntent()
                rawIntent.startIndex = start
                rawIntent.endIndex = end - 1
                rawIntent.text = number
                // e.g. "400 - 800-1234" is stored as "4008001234".
                rawIntent.value = number.replace("-", "").replace(Regex("\\s"), "")
                rawIntent.specType = specType
                output.addWithFilter(rawIntent, detectAll)
                if (!detectAll) {
                    return
                }
            }
        }
    }

    private fun process(input: IntentInput, output: IntentOutput, detectAll: Boolean) {
        updateThreadName()
        if (checkSkip(input, output)) {
            return
        }
        // 检查禁用的意图
        if (input.options.disabled?.contains(IntentType.PHONE) == true) {
            IntentLog.w(TAG, "process skip [${IntentType.PHONE}] for disable.")
            return
        }
        val inputText = input.inputText
        IntentLog.d(TAG, "process [intentId = ${input.intentId}] start.")
        val startTime = System.currentTimeMillis()

        //实现类具体处理
        val phoneMatches = phoneNumberUtil.findNumbers(
            inputText,
            Locale.getDefault().country,
            PhoneNumberUtil.Leniency.POSSIBLE,
            Long.MAX_VALUE
        )
        // findNumbers uses the default locale's country for numbers without a country code,
        // POSSIBLE leniency and an unbounded try count. Matches are kept only if they are valid
        // numbers or valid short numbers.
        for (m in phoneMatches) {
            if (phoneNumberUtil.isValidNumber(m.number()) || shortNumInfo.isValidShortNumber(m.number())) {
                val rawIntent = TelPhoneIntent()
                // The end index is stored inclusive, one before libphonenumber's exclusive end.
                rawIntent.startIndex = m.start()
                rawIntent.endIndex = m.end() - 1
                rawIntent.text = m.rawString()
                // Android's normalizeNumber strips formatting characters from the raw match.
                rawIntent.value = PhoneNumberUtils.normalizeNumber(m.rawString())
                // The type is the name of the PhoneNumberType enum constant for the parsed number.
                rawIntent.specType = phoneNumberUtil.getNumberType(m.number()).name
                output.addWithFilter(rawIntent, detectAll)
                // detectOnce stops process after the first valid libphonenumber match, so the
                // regex passes never run.
                if (!detectAll) {
                    return
                }
            }
        }
        //处理常见电话类型
        matchPhone(REGEX_COMMON, inputText, output, detectAll, "MOBILE")
        matchPhone(REGEX_COMMON_HOTLINE, inputText, output, detectAll, "MOBILE")
        //处理其他自定义电话类型
        val list = RegexSingleton.INSTANCE.readPhone(context)
        // A null list adds nothing; entries with an empty pattern are skipped, and each entry's
        // name becomes specType.
        list?.forEach {
            if (it.num.isNotEmpty()) {
                matchPhone(it.num, inputText, output, detectAll, it.name)
            }
        }
        // A return from the findNumbers loop skips the timing and setDetectCode; returns inside
        // matchPhone do not.
        val endTime = System.currentTimeMillis()
        output.setDetectCode(name, 0)
        val cost = endTime - startTime
        output.addCostForDebug(IntentType.PHONE, cost)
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

    override fun release() {
        RegexSingleton.INSTANCE.releasePhone()
    }

}
