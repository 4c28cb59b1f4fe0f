/*
 * Finds web addresses in input text with one regular expression and reports them as WEB_URL
 * intents. detectAll and detectOnce both run process and then call the base class method. process
 * exits early when checkSkip says so or WEB_URL is disabled. Otherwise it scans matches, drops any
 * that sit right after a letter, digit, '-', '/' or '_', and either adds every match or stops
 * after the first. setRegex replaces the pattern for later calls.
 */
package com.oplus.ointent.regex.url

import android.content.Context
import com.oplus.ointent.api.base.BaseDetectChain
import com.oplus.ointent.api.config.IntentInput
import com.oplus.ointent.api.config.IntentOutput
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.TextIntent
import com.oplus.ointent.api.utils.IntentLog
import java.util.regex.Pattern

/**
 * Web URL 检测
 */
class WebUrlDetector(context: Context) : BaseDetectChain(context, "WebUrlDetector") {

    companion object {
        private const val TAG = "WebUrlDetector"
        private const val WEB_URL = "((https?|ftp|rtspu?|news|file):(//|///|////))?([a-zA-Z0-9-]{1,30}\\.){1,4}" +
                "(com|cn|top|net|wang|xin|shop|beer|art|luxe|ltd|co|cc|club|vip|fun|online|tech|store|red|pro|kim|ink|" +
                "group|work|ren|link|biz|mobi|site|org|gov.cn|name|info|tv|chat|zone|company|live|wiki|edu|edu.cn|fit|中文网|" +
                "me)(/[_a-zA-Z0-9-#.]+)*((/{1,2})|(\\?(\\w+=([_a-zA-Z0-9-.#%]+)?&?)+)*)"
    }

    private var webPattern: Pattern = Pattern.compile(WEB_URL)

    /**
     * 检测是否是前面有干扰的字符
     */
    private fun isInvalid(char: Char): Boolean {
        // Letters must have case, so a Chinese character before a URL does not reject it, but a
        // Latin letter does. The regex accepts exactly one of '-', '/' or '_'.
        if (char.isUpperCase() || char.isLowerCase() || char.isDigit() || "(-|/|_)".toRegex().matches(char.toString())) {
            return true
        }
        return false
    }

    private fun process(input: IntentInput, output: IntentOutput, all: Boolean) {
        updateThreadName()

        if (checkSkip(input, output)) {
            return
        }

        // A null list means nothing is disabled.
        val disabled = input.options.disabled
        if (disabled != null) {
            if (disabled.contains(IntentType.WEB_URL)) {
                IntentLog.w(TAG,"process skip [${IntentType.WEB_URL}] for disable.")
                return
            }
        }

        val text = input.inputText
        val intentId = input.intentId

        IntentLog.d(TAG,"process [intentId = $intentId] start.")

        val start = System.currentTimeMillis()
        val matcher = webPattern.matcher(text)
        while (matcher.find()) {
            var url = matcher.group()
            // 去空格
            url = url.trim()
            val startIndex = matcher.start()
            val intent = TextIntent(IntentType.WEB_URL)
            intent.startIndex = startIndex
            // endIndex is inclusive and is measured on the match before slashes are collapsed. A
            // 10-character match at 4 gives 13.
            intent.endIndex = startIndex + url.length - 1
            intent.text = url.replace("////", "//").replace("///", "//")

            // Labels cannot hold '_', so in "x_www.example.com" the match starts at "www", follows
            // '_', and is skipped.
            if (startIndex > 0 && isInvalid(text[startIndex - 1])) {
                continue
            }
            output.addWithFilter(intent, all)
            // 单次检测找到第一个即结束
            if (!all) {
                // Returning here skips the detect code and cost steps below.
                return
            }

        }

        val end = System.currentTimeMillis()
        // Reached only in all mode, or in once mode when nothing was added.
        output.setDetectCode(name, 0)

        val cost = end - start
        output.addCostForDebug(IntentType.WEB_URL, cost)
        IntentLog.d(TAG,"process [intentId = ${input.intentId}] end. cost [$cost].")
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
     * 设置正则
     */
    fun setRegex(url: String) {
        // A bad pattern throws PatternSyntaxException to the caller, and the old pattern stays.
        webPattern = Pattern.compile(url)
    }



}
