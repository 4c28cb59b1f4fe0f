/*
 * Finds numbers followed by a measurement unit in the input text and turns each accepted match
 * into a UnitIntent. setSupports builds an EnumMap from each supported IntentType to a compiled
 * number-plus-symbol regex. process later walks that map under the same lock and scans the text
 * with each pattern in turn. A match is dropped if it is too long or touches a letter, digit,
 * hyphen, slash or underscore on either side; otherwise its number is parsed and scaled, and its
 * symbol is normalized and looked up in a per-type symbol map from UnitSingleton. detectAll keeps
 * every hit, while detectOnce stops after the first one added.
 */
package com.oplus.ointent.regex.unit

import android.content.Context

import com.oplus.ointent.api.base.BaseDetectChain
import com.oplus.ointent.api.config.IntentInput
import com.oplus.ointent.api.config.IntentOutput
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.utils.IntentLog
import com.oplus.ointent.api.utils.Utils
import com.oplus.ointent.regex.UnitSingleton

import java.util.EnumMap
import java.util.regex.Pattern

class UnitDetector(context: Context) : BaseDetectChain(context, TAG) {
    companion object {
        private const val TAG = "UnitDetector"

        /**
         * The number part starts with a digit, then allows digits, commas or whitespace, at most
         * one dot, more digits or whitespace, and an optional word from a fixed set. Every unit
         * pattern below starts with this same prefix and then requires a symbol. Used alone, it
         * recovers the numeric prefix of a full match. Whitespace may sit inside or after the
         * number, so "12 5 kg" matches as a single group.
         */
        private const val UNIT_NUM =
            "\\d(\\d|,|\\s)*\\.?(\\d|\\s)*(\u4e07|\u5341\u4e07|\u767e\u4e07|\u5343\u4e07|\u4ebf|\u5341\u4ebf|\u767e\u4ebf|\u5343\u4ebf)?"

        /**
         * Java tries alternatives in listed order and keeps the first one that lets the match
         * succeed, so a longer symbol must come before a shorter one that is its prefix; "mm" sits
         * before "m", so "5mm" yields symbol "mm" rather than "m" followed by a rejecting letter.
         */
        private const val UNIT_LENGTH =
            "\\d(\\d|,|\\s)*\\.?(\\d|\\s)*(\u4e07|\u5341\u4e07|\u767e\u4e07|\u5343\u4e07|\u4ebf|\u5341\u4ebf|\u767e\u4ebf|\u5343\u4ebf)?(\u5f17\u9686|" +
                    "fur|\u82f1\u5bfb|fm|\u6d77\u91cc|nmi|yd|\u82f1\u5c3a|ft|\u82f1\u91cc|mi|\u82f1\u5bf8|in|\u5929\u6587\u5355\u4f4d|AU|\u6708\u7403\u8ddd\u79bb|ld|\u79d2\u5dee\u8ddd|pc|\u5149\u5e74|ly|" +
                    "\u76ae\u7c73|pm|\u7eb3\u7c73|nm|\u5fae\u7c73|\u00b5m|\u6beb\u7c73|mm|\u339c|\u5398\u7c73|cm|\u339d|\u5206\u7c73|dm|\u7c73|m|M|\u5343\u7c73|km|\u339e|KM|\u516c\u91cc|" +
                    "\u6beb|\u5398|\u5bf8|\u5c3a|\u4e08|\u91cc|\u7801" +
                    ")"

        private const val UNIT_WEIGHT =
            "\\d(\\d|,|\\s)*\\.?(\\d|\\s)*(\u4e07|\u5341\u4e07|\u767e\u4e07|\u5343\u4e07|\u4ebf|\u5341\u4ebf|\u767e\u4ebf|\u5343\u4ebf)?(yg|zg|ag|fg|pg|ng|\u00b5g" +
                    "|mg|kg|KG|Mg|Gg|Tg|Pg|Eg|Zg|Yg|\u6253\u5170|dr|\u82f1\u77f3|st|\u7f8e\u62c5|sh|\u82f1\u62c5|lh|\u77ed\u5428|\u957f\u5428|lt|\u683c\u4ee4|" +
                    "gr|\u76ce\u53f8|oz|\u78c5|lb|\u514b\u62c9|ct|\u516c\u62c5|g|G|q|\u5428|t|\u65a4|\u4e24|\u62c5|\u94b1|\u6538\u514b|\u4ecb\u514b|\u963f\u514b|\u98de\u514b|\u76ae\u514b|" +
                    "\u5948\u514b|\u5fae\u514b|\u6beb\u514b|\u514b|\u516c\u514b|\u5343\u514b|\u516c\u65a4|\u516c\u5428|\u767e\u4e07\u514b|\u5409\u514b|\u5146\u514b|\u592a\u514b|\u62cd\u514b|" +
                    "\u827e\u514b|\u7686\u514b|\u6cfd\u514b|\u4f51\u514b|\u5c27\u514b" +
                    ")"

        private const val UNIT_AREA =
            "\\d(\\d|,|\\s)*\\.?(\\d|\\s)*(\u4e07|\u5341\u4e07|\u767e\u4e07|\u5343\u4e07|\u4ebf|\u5341\u4ebf|\u767e\u4ebf|\u5343\u4ebf)?(\u5e73\u65b9\u5bf8|\u5e73\u65b9\u5c3a|\u4ea9|\u9877|" +
                    "\u5e73\u65b9\u7aff|rd\u00b2|rd2|\u5e73\u65b9\u82f1\u5bf8|in\u00b2|in2|\u5e73\u65b9\u82f1\u5c3a|ft\u00b2|ft2|\u5e73\u65b9\u7801|yd\u00b2|yd2|\u5e73\u65b9\u82f1\u91cc|mi\u00b2|mi2|" +
                    "\u82f1\u4ea9|ac|\u5e73\u65b9\u6beb\u7c73|mm\u00b2|mm2|\u5e73\u65b9\u5398\u7c73|cm\u00b2|cm2|\u5e73\u65b9\u5206\u7c73|dm\u00b2|" +
                    "dm2|\u5e73\u65b9\u7c73|m\u00b2|\u33a1|m2|\u516c\u4ea9|a|\u516c\u9877|ha|\u5e73\u65b9\u5343\u7c73|km\u00b2|km2|\u5e73\u65b9\u516c\u91cc|" +
                    "\u5e73\u65b9\u516c\u5c3a" +
                    ")"

        private const val UNIT_VOLUME =
            "\\d(\\d|,|\\s)*\\.?(\\d|\\s)*(\u4e07|\u5341\u4e07|\u767e\u4e07|\u5343\u4e07|\u4ebf|\u5341\u4ebf|\u767e\u4ebf|\u5343\u4ebf)?(\u7f8e\u5236\u6db2\u91cf\u76ce\u53f8|" +
                    "\u82f1\u5236\u6db2\u91cf\u76ce\u53f8|floz|\u7f8e\u5236\u52a0\u4ed1|US gal|gal|UK gal|\u82f1\u5236\u52a0\u4ed1|\u4ea9\u82f1\u5c3a|af\u00b3|af3|\u7acb\u65b9\u7801|yd\u00b3|yd3|" +
                    "\u7acb\u65b9\u82f1\u5bf8|in\u00b3|in3|\u7acb\u65b9\u82f1\u5c3a|ft\u00b3|ft3|\u6beb\u5347|ml|mL|\u5398\u5347|cl|cL|\u5206\u5347|dl|dL|\u5347|l|L|\u7acb\u65b9\u6beb\u7c73|mm\u00b3|" +
                    "mm3|\u7acb\u65b9\u5398\u7c73|cm\u00b3|cm3|\u7acb\u65b9\u5206\u7c73|dm\u00b3|dm3|\u7acb\u65b9\u7c73|m\u00b3|m3|\u516c\u77f3|hl" +
                    ")"

        private const val UNIT_TEMPERATURE =
            "\\d(\\d|,|\\s)*\\.?(\\d|\\s)*(\u4e07|\u5341\u4e07|\u767e\u4e07|\u5343\u4e07|\u4ebf|\u5341\u4ebf|\u767e\u4ebf|\u5343\u4ebf)?(\u5f00\u5c14\u6587|\u5170\u6c0f\u5ea6|\u5217\u6c0f\u5ea6|\u00b0R\u00e9|" +
                    "\u00b0Re|\u534e\u6c0f\u5ea6|\u534e\u6c0f\u6444\u6c0f\u5ea6|\u2109|\u00b0F|\u6444\u6c0f\u5ea6|\u2103|\u00b0C|\u7f57\u6c0f\u5ea6|\u00b0R\u00f8|\u725b\u987f\u5ea6|\u00b0N|\u00b0De|" +
                    "\u5fb7\u6c0f\u5ea6|\u00b0R|K" +
                    ")"

        private const val UNIT_POWER =
            "\\d(\\d|,|\\s)*\\.?(\\d|\\s)*(\u4e07|\u5341\u4e07|\u767e\u4e07|\u5343\u4e07|\u4ebf|\u5341\u4ebf|\u767e\u4ebf|\u5343\u4ebf)?(\u725b\u987f\u00b7\u7c73/\u79d2|" +
                    "N\u00b7m/s|\u82f1\u5c3a\u00b7\u78c5/\u79d2|ft\u00b7lb/s|\u82f1\u70ed\u5355\u4f4d/\u79d2|Btu/s|\u5343\u5361/s|kcal/s|\u516c\u65a4\u00b7\u7c73/\u79d2|kg\u00b7m/s|" +
                    "\u7c73\u5236\u9a6c\u529b|ps|\u82f1\u5236\u9a6c\u529b|hp|\u7126\u8033/\u79d2|J/s|\u74e6|W|\u5343\u74e6|kW" +
                    ")"

        private const val UNIT_SPEED =
            "\\d(\\d|,|\\s)*\\.?(\\d|\\s)*(\u4e07|\u5341\u4e07|\u767e\u4e07|\u5343\u4e07|\u4ebf|\u5341\u4ebf|\u767e\u4ebf|\u5343\u4ebf)?(\u82f1\u5bf8/\u79d2|" +
                    "in/s|\u9a6c\u8d6b|Ma|\u82f1\u91cc/\u65f6|\u82f1\u91cc/\u5c0f\u65f6|mph|\u5149\u901f|c|\u5343\u7c73/\u65f6|\u5343\u7c73/\u5c0f\u65f6|km/h|\u5343\u7c73/\u79d2|km/s|\u7c73/\u79d2|" +
                    "m/s" +
                    ")"

        private const val UNIT_PRESSURE =
            "\\d(\\d|,|\\s)*\\.?(\\d|\\s)*(\u4e07|\u5341\u4e07|\u767e\u4e07|\u5343\u4e07|\u4ebf|\u5341\u4ebf|\u767e\u4ebf|\u5343\u4ebf)?(\u6beb\u7c73\u6c34\u67f1|" +
                    "\u516c\u65a4\u529b/\u5e73\u65b9\u5398\u7c73|kgf/cm\u00b2|kgf/cm2|\u516c\u65a4\u529b/\u5e73\u65b9\u7c73|kgf/m\u00b2|kgf/\u33a1|kgf/m2|\u78c5\u529b/\u5e73\u65b9\u82f1\u5c3a|psf|\u78c5\u529b/\u5e73\u65b9\u82f1\u5bf8|psi|" +
                    "\u6beb\u5df4|mbar|bar|\u82f1\u5bf8\u6c5e\u67f1|in Hg|\u6beb\u7c73\u6c5e\u67f1|mmHg|\u5146\u5e15|MPa|\u5343\u5e15|kPa|\u767e\u5e15|hPa|\u5e15|Pa|\u6807\u51c6\u5927\u6c14\u538b|" +
                    "atm|\u5df4" +
                    ")"

        /**
         * A whole match (number, spaces, optional word and symbol) longer than this is logged and
         * dropped; "12,345,678,901 km" is 17 characters and passes.
         */
        private const val MAX_LENGTH = 18
    }

    /**
     * Compiled once and shared; each call creates its own Matcher, so reuse across calls holds no
     * match state.
     */
    private val numPattern = Pattern.compile(UNIT_NUM)
    /**
     * EnumMap iterates in enum declaration order, not in the order given to setSupports, so in
     * once mode the earliest enum type with an accepted match wins. All access is synchronized on
     * the map itself.
     */
    private val patternMap = EnumMap<IntentType, Pattern>(IntentType::class.java)

    override fun detectAll(input: IntentInput, output: IntentOutput) {
        // Runs this detector's scan before handing the same input and output to the rest of the
        // chain.
        process(input, output, true)
        super.detectAll(input, output)
    }

    override fun detectOnce(input: IntentInput, output: IntentOutput) {
        // Same as detectAll, but process returns after the first intent it adds.
        process(input, output, false)
        super.detectOnce(input, output)
    }

    override fun setSupports(typeList: List<IntentType>) {
        super.setSupports(typeList)
        // The map is cleared and rebuilt under the lock, so a concurrent process call never
        // iterates a half-built map.
        synchronized(patternMap) {
            patternMap.clear()
            typeList.forEach {
                val pattern = when (it) {
                    IntentType.UNIT_LENGTH -> UNIT_LENGTH
                    IntentType.UNIT_WEIGHT -> UNIT_WEIGHT
                    IntentType.UNIT_AREA -> UNIT_AREA
                    IntentType.UNIT_VOLUME -> UNIT_VOLUME
                    IntentType.UNIT_TEMPERATURE -> UNIT_TEMPERATURE
                    IntentType.UNIT_POWER -> UNIT_POWER
                    IntentType.UNIT_SPEED -> UNIT_SPEED
                    IntentType.UNIT_PRESSURE -> UNIT_PRESSURE
                    else -> {
                        // Types without a unit pattern are logged and left out of the map; a
                        // duplicate type in typeList just recompiles and overwrites its entry.
                        IntentLog.w(TAG, "setSupports $it not support!")
                        null
                    }
                }
                if (pattern != null) {
                    patternMap[it] = Pattern.compile(pattern)
                }
            }
        }
    }

    /**
     * True for characters that would make a match part of a larger token: upper- or lowercase
     * letters, digits, '-', '/' and '_'. Characters that are neither upper- nor lowercase, such as
     * CJK ideographs, count as valid neighbours. For example, "abc5kg" is rejected because of 'c',
     * while "5kg," passes.
     */
    private fun isInvalid(ch: Char): Boolean {
        return when {
            // letter, digit, or one of [ / - _ ]
            ch.isUpperCase() || ch.isLowerCase() ||
                    ch.isDigit() || "$ch".contains("(-|/|_)".toRegex()) -> {
                true
            }

            else -> false
        }
    }

    private fun process(input: IntentInput, output: IntentOutput, isAll: Boolean) {
        updateThreadName()
        // On skip the method returns before scanning and before setting the detect code.
        if (checkSkip(input, output)) {
            return
        }
        val inputText = input.inputText
        val disables = input.options.disabled
        IntentLog.d(TAG, "process [intentId = ${input.intentId}] start.")
        val entireStart = System.currentTimeMillis()
        synchronized(patternMap) {
            patternMap.forEach { (type, entirePattern) ->
                if (disables != null && disables.isNotEmpty() && disables.contains(type)) {
                    return@forEach
                }
                val start = System.currentTimeMillis()
                val entireMatcher = entirePattern.matcher(inputText)
                // find resumes at the end of the previous match, so matches of one type never
                // overlap; different types can still report overlapping spans.
                while (entireMatcher.find()) {
                    val group = entireMatcher.group()
                    // skipMsg is non-null only for rejected matches and is logged below; null
                    // means either an intent was added or the number could not be re-found.
                    val skipMsg = when {
                        (group.length > MAX_LENGTH || !group.contains("\\d".toRegex())) -> {
                            "process $type skip for $group invalid!"
                        }

                        else -> {
                            // Matcher end is exclusive, so inputText[endIndex] is the character
                            // right after the match. With "5km2", the length pattern matches
                            // "5km", the next character '2' is a digit, and that match is
                            // rejected.
                            val startIndex = entireMatcher.start()
                            val endIndex = entireMatcher.end()
                            when {
                                (startIndex > 0 && isInvalid(inputText[startIndex - 1])) -> {
                                    "process $group skip for letter-en!"
                                }

                                (endIndex < inputText.length && isInvalid(inputText[endIndex])) -> {
                                    "process $group skip for letter-en!"
                                }

                                else -> {
                                    // Re-running the number pattern on the group splits off the
                                    // prefix. For "5 kg", numText is "5 " because trailing
                                    // whitespace is part of the prefix, and the symbol is "kg".
                                    val matcher = numPattern.matcher(group)
                                    if (matcher.find()) {
                                        val numText = matcher.group()
                                        // The parsed value is multiplied by this after the
                                        // optional word has been stripped from the text below.
                                        val multiplier = Utils.computeMultiplier(numText)
                                        val symbolText = group.substring(numText.length)
                                        // 逗号要专门去掉
                                        val intentValue = numText
                                            .replace("(\\s|,|，)".toRegex(), "")
                                            .replace("(万|十万|百万|千万|亿|十亿|百亿|千亿)".toRegex(), "")
                                            .toDoubleOrNull()
                                        // If the cleaned text cannot be parsed as a Double, the
                                        // failure is logged and scanning continues with the next
                                        // match.
                                        if (intentValue == null) {
                                            "process $type for [$group $numText] failed!"
                                        } else {
                                            UnitIntent(type).apply {
                                                this.startIndex = startIndex
                                                // Stored as an inclusive index of the last
                                                // character; "5 kg" at offset 0 gives startIndex 0
                                                // and endIndex 3.
                                                this.endIndex = endIndex - 1
                                                this.text = group
                                                this.value = intentValue * multiplier
                                                // One character is removed and four single-character
                                                // symbols are rewritten to ASCII forms before the
                                                // symbol map lookup.
                                                this.symbol = symbolText
                                                    .replace("\u5c0f", "")
                                                    .replace("\u339e", "km")
                                                    .replace("\u339d", "cm")
                                                    .replace("\u339c", "mm")
                                                    .replace("\u33a1", "m2")
                                                // A null map leaves calSymbol equal to the raw
                                                // symbol and sets isInMap to false.
                                                val map = UnitSingleton.INSTANCE
                                                    .getSymbolMap(this@UnitDetector.context, type)
                                                // Falls back to the symbol itself when the map has
                                                // no entry for it.
                                                this.calSymbol = map?.symbols?.get(symbol) ?: symbol
                                                this.isInMap = map?.symbols?.contains(symbol) ?: false
                                            }.let {
                                                // isAll is passed through to the output's own
                                                // filtering.
                                                output.addWithFilter(it, isAll)
                                            }
                                            if (!isAll) {
                                                // Returning here also skips this type's cost logging
                                                // and the setDetectCode call at the end of the
                                                // method; detectOnce still calls the base class
                                                // afterwards.
                                                return // break all
                                            }
                                            // null means success, so nothing is logged.
                                            null
                                        }
                                    } else {
                                        null
                                    }
                                }
                            }
                        }
                    }
                    if (skipMsg != null) {
                        IntentLog.w(TAG, skipMsg)
                    }
                }
                val end = System.currentTimeMillis()
                // The per-type time is recorded even when the type produced no matches.
                output.addCostForDebug(type, end - start)
                IntentLog.d(
                    TAG,
                    "process [intentId = ${input.intentId}, type = $type] end. cost [${end - start}]."
                )
            }
        }
        val entireEnd = System.currentTimeMillis()
        // Reached only after every enabled type has been scanned without an early return.
        output.setDetectCode(name, 0)
        IntentLog.d(
            TAG,
            "process [intentId = ${input.intentId}] end. cost [${entireEnd - entireStart}]."
        )
    }
}
