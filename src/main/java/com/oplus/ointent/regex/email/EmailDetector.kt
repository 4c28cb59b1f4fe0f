/*
 * Scans the input text for address-like strings and adds each match to the output as an
 * EmailIntent. detectOnce and detectAll run the same scan before handing on to the base chain. The
 * flag chooses between stopping at the first match and collecting all of them. The steps run in a
 * fixed order: skip checks, timing, matching, then recording the detect code and the elapsed time.
 */
package com.oplus.ointent.regex.email

import android.content.Context
import com.oplus.ointent.api.base.BaseDetectChain
import com.oplus.ointent.api.config.IntentInput
import com.oplus.ointent.api.config.IntentOutput
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.utils.IntentLog
import java.util.regex.Pattern

internal class EmailDetector(context: Context): BaseDetectChain(context,TAG) {
    companion object {
        private const val TAG = "EmailDetector"
        /**
         * The local part has 1 to 256 characters, followed by "@" or the entity "&#64;" with
         * optional whitespace on either side. After that come 1 to 5 labels of up to 64
         * characters, each ending in a dot, then one suffix from this list.
         */
        private const val EMAIL_ADDRESS = ("[a-zA-Z0-9+._%\\-]{1,256}"
                + "(\\s*(@|(&#64;))\\s*)"
                + "([_a-zA-Z0-9-]{1,64}\\.){1,5}"
                + "("
                + "com"
                + "|cn"
                + "|top"
                + "|net"
                + "|wang"
                + "|xin"
                + "|shop"
                + "|beer"
                + "|art"
                + "|luxe"
                + "|ltd"
                + "|co"
                + "|cc"
                + "|club"
                + "|vip"
                + "|fun"
                + "|online"
                + "|tech"
                + "|store"
                + "|red"
                + "|pro"
                + "|kim"
                + "|ink"
                + "|group"
                + "|work"
                + "|ren"
                + "|link"
                + "|biz"
                + "|mobi"
                + "|site"
                + "|org"
                + "|gov.cn"
                + "|name"
                + "|info"
                + "|tv"
                + "|chat"
                + "|zone"
                + "|company"
                + "|live"
                + "|wiki"
                + "|edu"
                + "|edu.cn"
                + "|fit"
                + "|中文网"
                + ")")
        /**
         * Compiled once in the companion and shared by every instance. A Pattern can be used from
         * several threads, while each call builds its own Matcher.
         */
        private val emailPattern: Pattern = Pattern.compile(EMAIL_ADDRESS)
    }

    override fun detectOnce(input:IntentInput, output: IntentOutput) {
        process(input,output,false)
        super.detectOnce(input,output)
    }

    override fun detectAll(input:IntentInput, output: IntentOutput) {
        process(input,output,true)
        super.detectAll(input,output)
    }

    private fun process(input: IntentInput, output: IntentOutput, detectAll: Boolean) {
        updateThreadName()
        // Returns before timing starts when checkSkip reports true. A disabled EMAIL type is
        // checked next.
        if (checkSkip(input,output)) {
            return
        }
        if (input.options.disabled?.contains(IntentType.EMAIL) == true) {
            IntentLog.w(TAG,"process skip [${IntentType.EMAIL}] for disable.")
            return
        }
        val text = input.inputText
        IntentLog.d(TAG,"process [intentId = ${input.intentId}] start.")
        val start = System.currentTimeMillis()
        val matcher = emailPattern.matcher(text)
        while (matcher.find()) {
            val group = matcher.group()
            val intent = EmailIntent().apply {
                startIndex = matcher.start()
                // endIndex is the inclusive index of the last matched character, while text keeps
                // the raw match, including any spaces or the entity.
                endIndex = matcher.end() - 1
                this.text = group
                this.value = group.replace("\\s".toRegex(),"").replace("/","").replace("&#64;","@")
            }
            output.addWithFilter(intent, detectAll)
            // In single mode the first match ends the method, so the detect code and cost below
            // are recorded only when all matches are collected.
            if (!detectAll) {
                return
            }
        }
        val end = System.currentTimeMillis()
        output.setDetectCode(name, 0)
        output.addCostForDebug(IntentType.EMAIL, end - start)
        IntentLog.d(TAG,"process [intentId = ${input.intentId}] end. cost [${end - start}].")
    }
}
