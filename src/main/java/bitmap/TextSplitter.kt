/*
 * cleanText strips emoji, several symbol ranges and line breaks. splitText cuts text into pieces
 * of at most 300 characters: it splits on newlines, breaks any line of 300 or more characters at a
 * delimiter, then slices anything still that long into fixed parts. Empty lines stay as empty
 * strings.
 */
package bitmap

import java.util.regex.Pattern

object TextSplitter {
    private val symbolPattern = Pattern.compile("[_`~@#$%></^&*+=|{}\\[\\]]|\n|\r|")

    private val sentenceDelimiters = listOf(".", "?", "!", ",", "。", "？", "！", "，", " ")

    /**
     * Needs an item of at least 300 characters, because the first 300 form the search window.
     */
    private fun splitLongSentence(item: String, results: ArrayList<String>) {
        val drop = item.substring(0, 300)
        // Delimiters are tried in list order, not by position: with '.' at 120 and ',' at 50, the
        // cut is made at 120. A delimiter whose first occurrence is at index 0 is skipped, and the
        // delimiter character itself is dropped.
        val end = sentenceDelimiters.firstNotNullOfOrNull { delimiter ->
            drop.indexOf(delimiter).takeIf { it > 0 }?.let { position ->
                item.substring(0, position) to item.substring(position + 1)
            }
        }
        if (null != end) {
            results.add(end.first)
            val part2 = end.second
            if (part2.length > 300) {
                splitLongSentence(part2, results)
            } else {
                results.add(part2)
            }
        } else {
            // 没有可用的分隔符时保留整段，交由后续按固定长度切分
            results.add(item)
        }
    }

    fun cleanText(str: String): String {
        val emoji = str.replace(
            Regex("[\u2190-\u21ff]|[\u2600-\u26ff]|[\u2700-\u27bf]|[\u3000-\u303f]|[\\x{1F300}-\\x{1F64F}]|[\\x{1F680}-\\x{1F6FF}]"),
            ""
        )
        return symbolPattern.matcher(emoji).replaceAll("")
    }

    fun splitText(ttsString: String): List<String> {
        val lines = arrayListOf<String>()
        if (ttsString.contains("\n")) {
            lines.addAll(ttsString.split("\n"))
        } else {
            lines.add(ttsString)
        }

        val sentences = arrayListOf<String>()
        lines.forEach {
            if (it.length >= 300) {
                splitLongSentence(it, sentences)
            } else {
                sentences.add(it)
            }
        }

        val strings = arrayListOf<String>()
        sentences.forEach {
            if (it.length >= 300) {
                // For length 650, size is 2, giving slices 0-300, 300-600 and 600-650. A length of
                // exactly 300 gives one slice.
                val size = (it.length - 1) / 300
                for (i in 0..size) {
                    val part = if (i == size) {
                        it.substring(i * 300)
                    } else {
                        it.substring(i * 300, (i + 1) * 300)
                    }
                    strings.add(part)
                }
            } else {
                strings.add(it)
            }
        }
        return strings
    }
}
