/*
 * Builds and caches currency-matching regex Patterns and lazily loads, from bundled JSON assets,
 * the currency config, the phone config and one PhoneNumberUtil, all shared through INSTANCE.
 * Entities returned by read can be passed to getCurrencyPattern, which compiles one Pattern per
 * currency code on first request. The loaders are synchronized on the instance, while pattern
 * lookup relies on the concurrent map instead. Releasing a config makes the next read parse its
 * asset again.
 */
package com.oplus.ointent.regex

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.ointent.api.utils.IntentLog
import com.oplus.ointent.regex.rate.CurrencyConfig
import com.oplus.ointent.regex.rate.CurrencyEntity
import com.oplus.ointent.regex.tel.PhoneConfig
import com.oplus.ointent.regex.tel.PhoneEntity

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

import java.io.InputStreamReader
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern

class RegexSingleton {
    private val patternMap = ConcurrentHashMap<String, Pattern>()
    private var util: PhoneNumberUtil? = null
    private var currencyConfig :CurrencyConfig? = null
    private var phoneConfig : PhoneConfig? = null

    companion object {
        private const val TAG = "RegexSingleton"
        private const val CURRENCY_JSON_FILE = "ointent_exchange_rate.json"
        private const val PHONE_JSON_FILE = "tel_phone_cn.json"

        val INSTANCE: RegexSingleton by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RegexSingleton() }

        /**
         * A digit, then digits, commas or whitespace, an optional dot, then digits or whitespace,
         * so "1,234.5" and "12 000" both match.
         */
        const val NUM_REGEX = "\\d(\\d|,|\\s)*\\.?(\\d|\\s)*"

        const val CN_NUM = "(万|十万|百万|千万|亿|十亿|百亿|千亿)"
        const val CN_NUM_REGEX = NUM_REGEX+CN_NUM+"?"
    }

    /**
     * Not synchronized, so two threads that both miss the same code may both compile, and the
     * later put wins. Failures are logged but not cached: this call returns null and the next call
     * retries.
     */
    fun getCurrencyPattern(c: CurrencyEntity): Pattern? {
        var pattern = patternMap[c.cCode]
        if (pattern == null) {
            try {
                pattern = calCurrencyPattern(c)
                patternMap[c.cCode] = pattern
            } catch (e:Exception) {
                IntentLog.e(TAG, "getCurrencyPattern "  + c.cCode+" failed. ${e.message}")
            }
        }
        return pattern
    }

    /**
     * Example: symbols "$;US$", no units, names "美元" and "Dollar" and code "USD" give the group
     * (\$|US\$|美元|Dollar|USD). The result matches either that group, optional whitespace and a
     * number, or a number followed by the group.
     */
    private fun calCurrencyPattern(c: CurrencyEntity): Pattern {
        val regex1 = c.cSymbols?.replace("$", "\\$")?.replace(".", "\\.")
            ?.replace(";", "|")?.let {
                if (it.isNotEmpty()) {
                    "($it"
                }else ""
            }
        // Units extend the symbol alternation, or open it themselves when there are no symbols; a
        // null cUnits keeps the symbol part unchanged.
        val regex2 = c.cUnits?.replace("$", "\\$")?.replace(".", "\\.")
            ?.replace(";", "|")?.let {
                if (it.isNotEmpty()) {
                    if (regex1.isNullOrEmpty()) {
                        "($it"
                    } else {
                        "$regex1|$it"
                    }
                } else regex1
            } ?: regex1
        // With neither symbols nor units, the group opens here, so the names and code still close
        // one balanced group.
        val regex = if (regex2.isNullOrEmpty()) {
            "(" } else {
            "$regex2"+"|"
            }+
            c.cNameCN+
            "|"+c.cNameEN+"|"+c.cCode+")"
        //                   1货币符号（前置）    +数字 +(万或十万或百万或千万或亿或十亿或百亿或千亿 非全角)（数字后置）+ 2货币符号(后置)
        val regexCn = "("+regex+ "\\s?" + CN_NUM_REGEX+")|("+ CN_NUM_REGEX + regex+")"
        return Pattern.compile(regexCn)
    }

    @Synchronized
    fun createPhoneNumUtil(context: Context): PhoneNumberUtil {
        // Only one util is created per instance, and it is built from the application context
        // rather than the caller's.
        var tmp = util
        if (tmp == null) {
            IntentLog.d(TAG,"createPhoneNumUtil")
            tmp = PhoneNumberUtil.createInstance(context.applicationContext)
            util = tmp
        }
        return tmp!!
    }

    @Synchronized
    fun read(context: Context): List<CurrencyEntity>? {
        if (currencyConfig != null) {
            return currencyConfig!!.entities
        }
        // A missing asset or bad JSON is logged and gives null; the field stays null, so the next
        // call tries the asset again.
        try {
            context.assets.open(CURRENCY_JSON_FILE).use { it ->
                val type = object : TypeToken<CurrencyConfig>() {}.type
                InputStreamReader(it).use { isr ->
                    currencyConfig = Gson().fromJson(isr, type)
                    IntentLog.i(TAG, "read CurrencyConfig " + currencyConfig?.version)
                }
            }
        } catch (e: Exception) {
            IntentLog.e(TAG, "read err. " + e.toString())
        }
        return currencyConfig?.entities
    }

    @Synchronized
    fun readPhone(context: Context): List<PhoneEntity>? {
        if (phoneConfig != null) {
            return phoneConfig!!.phones
        }

        try {
            context.assets.open(PHONE_JSON_FILE).use { it ->
                val type = object : TypeToken<PhoneConfig>() {}.type
                InputStreamReader(it).use { isr ->
                    phoneConfig = Gson().fromJson(isr, type)
                    IntentLog.i(TAG, "readPhone " + phoneConfig?.version)
                }
            }
        } catch (e: Exception) {
            IntentLog.e(TAG, "readPhone err. " + e.toString())
        }
        return phoneConfig?.phones
    }

    @Synchronized
    fun releaseCurrency() {
        currencyConfig = null
    }

    @Synchronized
    fun releasePhone() {
        phoneConfig = null
    }
}
