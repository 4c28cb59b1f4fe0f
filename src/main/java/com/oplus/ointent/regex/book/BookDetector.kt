/*
 * Finds titles wrapped in Chinese book-title brackets in the input text and adds each one to the
 * output as a BookIntent. detectOnce and detectAll run the same scan and then hand on to the base
 * chain. The flag decides whether the scan stops after the first accepted title.
 */
package com.oplus.ointent.regex.book

import android.content.Context
import com.oplus.ointent.api.base.BaseDetectChain
import com.oplus.ointent.api.config.IntentInput
import com.oplus.ointent.api.config.IntentOutput
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.utils.IntentLog
import java.util.regex.Pattern

internal class BookDetector(context: Context): BaseDetectChain(context,TAG) {
    companion object {
        private const val TAG = "BookDetector"
        private const val MAX_BOOK_LENGTH = 40
        /**
         * One opening bracket, at least one character that is neither bracket, then a closing
         * bracket, so for nested brackets only the innermost pair matches.
         */
        private const val BOOK_REGEX = "《[^《》]+》"
        private val bookPattern: Pattern = Pattern.compile(BOOK_REGEX)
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
        if (checkSkip(input,output)) {
            return
        }
        if (input.options.disabled?.contains(IntentType.BOOK) == true) {
            IntentLog.w(TAG,"process skip [${IntentType.BOOK}] for disable.")
            return
        }
        val text = input.inputText
        IntentLog.d(TAG,"process [intentId = ${input.intentId}] start.")
        val start = System.currentTimeMillis()
        val matcher = bookPattern.matcher(text)
        while (matcher.find()) {
            val group = matcher.group()
            val name = group?.replace("《","")?.replace("》","")
            // The limit applies to the title without its brackets, so a 41-character title is
            // skipped.
            if (name.isNullOrEmpty() || name.length > MAX_BOOK_LENGTH) {
                IntentLog.w(TAG,"process skip $group for over length!")
                continue
            }
            val intent = BookIntent().apply {
                startIndex = matcher.start()
                // endIndex is inclusive. For "读《三体》", start is 1, end() is 5 and endIndex is 4,
                // and name becomes "三体".
                endIndex = matcher.end() - 1
                this.text = group
                this.name = group.substring(1, group.length - 1)
            }
            output.addWithFilter(intent, detectAll)
            // In single mode the method returns after the first title is handed to the output,
            // before the detect code and cost below are recorded.
            if (!detectAll) {
                return
            }
        }
        val end = System.currentTimeMillis()
        output.setDetectCode(name, 0)
        output.addCostForDebug(IntentType.BOOK, end - start)
        IntentLog.d(TAG,"process [intentId = ${input.intentId}] end. cost [${end - start}].")
    }
}
