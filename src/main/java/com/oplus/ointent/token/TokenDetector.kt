/*
 * Detects token-style share codes in short input text by running regex rules against it and adding
 * a TokenIntent for the first pattern of each rule that matches. Rules are loaded on first use
 * from the TokenClient cache, or else from a bundled JSON asset. A successful client refresh may
 * replace them. Every load appends the built-in local rules and sorts the whole list by
 * platformType, highest first. The shared ruleList is swapped under lock, and release() clears it
 * so the next process() call loads it again.
 */
package com.oplus.ointent.token

import android.content.Context

import com.oplus.ointent.api.base.BaseDetectChain
import com.oplus.ointent.api.config.IntentInput
import com.oplus.ointent.api.config.IntentOutput
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.TextIntent
import com.oplus.ointent.api.utils.IntentLog
import com.oplus.ointent.online.TokenClient
import com.oplus.ointent.regex.url.WebUrlDetector

import java.io.InputStreamReader
import java.util.Comparator
import java.util.regex.Pattern

import org.json.JSONArray

/**
 * 口令解析
 *
 */
class TokenDetector(context: Context) : BaseDetectChain(context, TAG) {
    /**
     * Built-in rules filled by init(); they are appended after the loaded rules on every load and
     * are never matched on their own.
     */
    private val localRuleList = arrayListOf<RuleVO>()
    /**
     * Active rule list; null until readTokens or updateNewRules installs a non-empty list, and
     * reset to null by release(). It is replaced and iterated under lock.
     */
    private var ruleList: ArrayList<RuleVO>? = null
    private val lock = Object()
    /**
     * Stays null if TokenClient.getInstance throws; every use is null-safe, so detection then
     * relies on the asset file alone and no refresh is requested.
     */
    private var tokenClient: TokenClient? = null

    init {
        try {
            tokenClient = TokenClient.getInstance(context)
        } catch (t: Throwable) {
            IntentLog.e(TAG, "init OnlineClient err. ${t.message}")
        }
    }

    /**
     * Created on first use by processUrl: the general URL detector, configured with WEB_URL_TOKEN
     * as its pattern.
     */
    private val urlDetector: WebUrlDetector by lazy {
        WebUrlDetector(context).apply {
            this.setRegex(WEB_URL_TOKEN)
        }
    }

    /**
     * Token matching runs before the base chain continues; strict mode is passed on to
     * output.addWithFilter.
     */
    override fun detectAll(input: IntentInput, output: IntentOutput) {
        process(input, output, true)
        super.detectAll(input, output)
    }

    /**
     * Same as detectAll, but with strict mode off for addWithFilter.
     */
    override fun detectOnce(input: IntentInput, output: IntentOutput) {
        process(input, output, false)
        super.detectOnce(input, output)
    }

    /**
     * Registers one built-in rule with two patterns. It reaches ruleList only when a cache, asset
     * or cloud load yields a non-empty list, so with none of these its patterns are never tried.
     */
    override fun init() {
        super.init()
        localRuleList.add(
            RuleVO(
                arrayListOf(
                    TOKEN_RULE_TAO_1,
                    TOKEN_RULE_TAO_2
                ), 1, "BIJIAGOU"
            )
        )
    }

    /**
     * Only the loaded list is dropped; localRuleList is kept, so the next load appends it again.
     */
    override fun release() {
        synchronized(lock) {
            ruleList = null
        }
    }

    /**
     * Each rule is tried in ruleList order. Within a rule, the first pattern that finds a match
     * creates one TokenIntent and ends that rule's loop. One input can therefore yield several
     * intents from different rules.
     */
    private fun process(input: IntentInput, output: IntentOutput, isStrict: Boolean) {
        updateThreadName()
        if (checkSkip(input, output)) {
            return
        }
        val disabledIntents = input.options.disabled
        if (disabledIntents?.contains(IntentType.TOKEN) == true) {
            IntentLog.w(TAG, "process skip [${IntentType.TOKEN}] for disable.")
            return
        }
        val inputString: String = input.inputText
        IntentLog.i(TAG, "process inputStr length: ${inputString.length}")
        // Inputs over 300 characters return here without setting a detect code or cost.
        if (inputString.length > NUM_THREE_HUNDRED) {
            return // 避免无用计算
        }
        IntentLog.d(TAG, "process [intentId = ${input.intentId}] start.")
        val start = System.currentTimeMillis()

        // Loads rules if none are present, then asks the client for an update; its success
        // callback may replace ruleList through the same lock.
        readTokens()
        updateFromCloudAsync()
        synchronized(lock) {
            // Collects each pattern that matched in this call, for attaching to the output's
            // TokenIntents below.
            val currentList = arrayListOf<String>()
            ruleList?.also { list ->
                for (rule: RuleVO in list) {
                    rule.pwdRules?.also { rules ->
                        for (pwdRule in rules) { // 遍历所有子规则逐个解析
                            if (pwdRule.isNotEmpty()) {
                                try {
                                    // The pattern is compiled on every call. An invalid pattern
                                    // throws, is logged by the catch below, and the loop moves on
                                    // to the rule's next pattern.
                                    val pattern = pwdRule.toPattern()
                                    val matcher = pattern.matcher(inputString)
                                    if (!matcher.find()) {
                                        continue // 匹配不到，下一条规则
                                    }
                                    val startIndex = matcher.start()
                                    // endIndex is inclusive: a match covering characters 0 to 11
                                    // has end() 12, giving start 0 and end 11.
                                    val end = matcher.end() - 1
                                    var linkStartIndex = startIndex
                                    var linkEndIndex = end
                                    matcher.group().also {
                                        // 匹配结果与输入长度相差不超过4位时，尝试从输入中识别URL作为链接范围
                                        if (inputString.length - it.length <= MIN_MATCH_DIFF) {
                                            // Example: a 40-character input and a 37-character
                                            // match differ by 3, which is within 4, so the link
                                            // range comes from a URL that the token pattern also
                                            // matches. If there is no such URL, the link range
                                            // stays equal to the match range.
                                            processUrl(inputString, pattern)?.also { url ->
                                                linkStartIndex = url.startIndex
                                                linkEndIndex = url.endIndex
                                            }
                                        }
                                    }
                                    TokenIntent().apply {
                                        this.startIndex = startIndex
                                        this.endIndex = end
                                        text = matcher.group()
                                        platformType = rule.platformType
                                        supplier = rule.supplier
                                        this.linkStartIndex = linkStartIndex
                                        this.linkEndIndex = linkEndIndex
                                        regular = pwdRule
                                    }.also {
                                        // The pattern is recorded whether or not addWithFilter,
                                        // which gets isStrict, keeps the intent.
                                        currentList.add(pwdRule)
                                        output.addWithFilter(it, isStrict)
                                        IntentLog.d(
                                            TAG,
                                            "match rule --> $pwdRule , platformType:${it.platformType}, supplier:${it.supplier}"
                                        )
                                    }
                                    break // 匹配到结果，下一条规则
                                } catch (e: Exception) {
                                    IntentLog.e(TAG, "process parse failed for $pwdRule. $e")
                                }
                            }
                        }
                    }
                }
            }
            // Runs after all rules, still under lock. Every TokenIntent in the output, including
            // ones added earlier, gets the same list instance.
            output.intentList?.forEach {
                if (it is TokenIntent) {
                    it.matchedList = currentList
                }
            }
        }
        val end = System.currentTimeMillis()
        // Code 0 is recorded whenever processing reaches this point, even when no rule matched.
        output.setDetectCode(name, 0)
        output.addCostForDebug(IntentType.TOKEN, end - start)
        IntentLog.d(TAG, "process [intentId = ${input.intentId}] end. cost [${end - start}].")
    }

    private fun String.toPattern(): Pattern {
        return Pattern.compile(this)
    }

    /**
     * Runs the URL detector on a separate input and output with a fixed id, so its results never
     * reach the caller's output. Returns the first WEB_URL intent whose text the token pattern
     * finds a match in, or null.
     */
    private fun processUrl(inputString: String, pattern: Pattern): TextIntent? {
        val input = IntentInput(DEFAULT_INTENT_ID, inputString)
        val output = IntentOutput(DEFAULT_INTENT_ID)
        urlDetector.detectAll(input, output)
        output.intentList?.forEach { intent ->
            if (intent.intentType == IntentType.WEB_URL) {
                val textIntent = intent as TextIntent
                if (pattern.matcher(textIntent.text).find()) {
                    IntentLog.d(TAG, "processUrl find url from token: ${textIntent.text}")
                    return textIntent
                }
            }
        }
        return null
    }

    /**
     * Both streams are closed by use. Any failure returns null, and readTokens then finds no rules
     * from the asset.
     */
    private fun readJsonText(): String? {
        return try {
            IntentLog.d(TAG, "readJsonText")
            val input = context.assets.open(FILE_NAME)
            val content: String
            input.use {
                val reader = InputStreamReader(input)
                reader.use {
                    content = reader.readText()
                }
            }
            content
        } catch (e: Exception) {
            IntentLog.e(TAG, "readJsonText failed! $e")
            null
        }
    }

    /**
     * Expects an array of objects with pwdRules, platformType and supplier. An empty array gives
     * null, and malformed JSON throws for the caller to catch. A missing pwdRules array gives an
     * empty pattern list. A missing platformType gives 0, and a missing supplier gives an empty
     * string.
     */
    private fun String.parseJsonStr(): ArrayList<RuleVO>? {
        val jsonArr = JSONArray(this)
        if (jsonArr.length() > 0) {
            return ArrayList<RuleVO>().apply {
                for (i in 0 until jsonArr.length()) {
                    val obj = jsonArr.getJSONObject(i)
                    val pwdRulesArr = obj.optJSONArray("pwdRules")
                    val pwdRules = arrayListOf<String>()
                    if (pwdRulesArr != null && pwdRulesArr.length() > 0) {
                        for (j in 0 until pwdRulesArr.length()) {
                            val pwdRule = pwdRulesArr.optString(j, null)
                            if (pwdRule != null) {
                                pwdRules.add(pwdRule)
                            }
                        }
                    }
                    val platformType = obj.optInt("platformType")
                    val supplier = obj.optString("supplier")
                    add(RuleVO(pwdRules, platformType, supplier))
                }
            }
        }
        return null
    }

    /**
     * Loads only when ruleList is null. The cache is tried first, then the asset if the cache gave
     * nothing usable. Errors from either source are logged and do not stop the next step. A
     * non-empty result gets localRuleList appended and is installed and sorted under lock.
     * Otherwise ruleList stays null and loading is retried on the next call.
     */
    private fun readTokens() {
        if (ruleList == null) {
            var list: ArrayList<RuleVO>? = null
            try {
                val fromCache = tokenClient?.read()
                if (!fromCache.isNullOrEmpty()) {
                    list = fromCache.parseJsonStr()
                }
            } catch (t: Throwable) {
                IntentLog.e(TAG, "readTokens by cache err. $t")
            }
            try {
                if (list.isNullOrEmpty()) {
                    val fromLocal = readJsonText()
                    if (!fromLocal.isNullOrEmpty()) {
                        list = fromLocal.parseJsonStr()
                    }
                }
            } catch (e: Exception) {
                IntentLog.e(TAG, "readFromLocal failed. $e")
            }
            if (!list.isNullOrEmpty()) {
                synchronized(lock) {
                    IntentLog.i(TAG, "readTokens from local success")
                    list.addAll(localRuleList)
                    ruleList = list
                    sort()
                }
            }
        }
    }

    /**
     * Orders by platformType descending, so types 1, 11 and 2 become 11, 2 and 1. Callers hold
     * lock. Both the order of rules and the order of intents added follow this sort.
     */
    private fun sort() {
        ruleList?.sortWith(
            Comparator.comparing<RuleVO, Int>(RuleVO::platformType) { first, second ->
                second.compareTo(first)
            }
        )
    }

    private fun updateFromCloudAsync() {
        tokenClient?.updateTokenDiscrete(object : TokenClient.OnlineCallback {
            override fun onSuccess(rulesStr: String) {
                updateNewRules(rulesStr)
            }
        })
    }

    /**
     * A new list is installed only when the response parses to a non-empty array. On an empty
     * result or a parse error, the current rules stay in place.
     */
    private fun updateNewRules(responseStr: String) {
        IntentLog.d(TAG, "updateNewRules")
        try {
            val newList = responseStr.parseJsonStr()
            newList?.also {
                if (it.isNotEmpty()) {
                    synchronized(lock) {
                        val list = arrayListOf<RuleVO>()
                        list.addAll(it)
                        list.addAll(localRuleList)
                        ruleList = list
                        sort()
                    }
                }
            }
        } catch (t: Throwable) {
            IntentLog.e(TAG, "onResponse parse body failed! $t")
        }
    }

    companion object {
        private const val TAG = "TokenDetector"

        /**
         * URL pattern for processUrl: an optional scheme, one to four dot-terminated labels, a
         * listed or short lowercase suffix, then an optional path and query.
         */
        private const val WEB_URL_TOKEN =
            "((https?|ftp|rtspu?|news|file):(//|///|////))?([a-zA-Z0-9-]{1,30}\\.){1,4}(com|cn|top|net|wang|xin|shop|beer|art|luxe|ltd|co|cc|club|vip|fun|online|tech|store|red|pro|kim|ink|group|work|ren|link|biz|mobi|site|org|gov.cn|name|info|tv|chat|zone|company|live|wiki|edu|edu.cn|fit|中文网|me|([a-z]{1,10}))(/[_a-zA-Z0-9-#.]+)*((/{1,2})|(\\?(\\w+=([_a-zA-Z0-9-.#% ]+)?&?)+)*)"

        private const val NUM_THREE_HUNDRED = 300
        private const val DEFAULT_INTENT_ID = "token_url_id"
        /**
         * Largest gap, in characters, between input length and match length that still triggers
         * the URL lookup.
         */
        private const val MIN_MATCH_DIFF = 4

        /**
         * Asset read only when the client cache yields no rules.
         */
        private const val FILE_NAME = "ointent_token.json"
        /**
         * Both built-in patterns start with ^, so they match only at the beginning of the input.
         */
        private const val TOKEN_RULE_TAO_1 = "^\\d{2}\\s+[A-Z]{2}\\d+\\s+\\d:/[^\\s]+"
        private const val TOKEN_RULE_TAO_2 =
            "^\\d+[^\\s]+元\\s?【[^\\s]+】\\s?[^\\s]+￥\\s?\\w+\\s?￥\\s?/\\s?\\w+\\s?/\\s?[^\\s]+"

    }
}
