/*
 * Splits text into words through an NLP segmentation client and attaches on-screen char boxes to
 * each word. The JSON reply is parsed with Gson. Words that span a wrap index are cut in two, and
 * a dash with words on both sides is merged with them into one entry. Each result then gets the
 * boxes for its inclusive index range. It is also cut into same-row pieces wherever the average of
 * box entries 1 and 7 moves by more than 1% from the previous char. A failure in the request or
 * parse returns null; failures while attaching boxes are only logged.
 */
package app.text.selection

import app.nlp.NlpCwsClient
import app.cws.CwsResult
import com.google.gson.Gson
import com.oplus.supertext.core.data.CwsResponse
import com.oplus.supertext.core.data.CwsResultWrap
import com.oplus.supertext.core.data.SameRowCws
import com.oplus.supertext.core.utils.SuperTextLog

class WordSegmenter {
    private val tag = "CWSWordManager"

    /**
     * screentCharBoxes is indexed by the same char positions as inputStr, and each box needs at
     * least eight entries. wrapIndexSet holds positions after which a word is cut.
     */
    fun segmentWords(
        inputStr: String,
        screentCharBoxes: List<DoubleArray>,
        nlpCwsClient: NlpCwsClient,
        wrapIndexSet: HashSet<Int>
    ): List<CwsResultWrap>? {
        SuperTextLog.info(tag, "cwsOnRensaLia(),inputStr size:${inputStr.length}")
        var begin = System.currentTimeMillis()
        val cwsResultList = ArrayList<CwsResultWrap>()
        try {
            // A null result hands Gson a null string, which returns null and leaves the list
            // empty. Reply indexes are inclusive at both ends, as the substring lengths and box
            // ranges below show.
            val cwsResult: CwsResult? = nlpCwsClient.segment(inputStr, 1)
            val cwsResponse = Gson().fromJson(cwsResult?.result, CwsResponse::class.java)
            
            if (cwsResponse != null) {
                cwsResultList.clear()
                for ((index, item) in cwsResponse.items.withIndex()) {
                    var isSegmentationError = false
                    var breakPoint: Int? = null
    
                    //检查 cws 结果中是否存在分词错误的情况
                    for (it in wrapIndexSet) {
                        // The start bound is inclusive and the end bound exclusive. The first wrap
                        // index inside the word is used, in the set's iteration order.
                        if (it < item.endIndex && item.startIndex <= it) {
                            breakPoint = it
                            isSegmentationError = true
                            break
                        }
                    }
    
                    // Example: "abcd" at 10..13 with wrap index 11 gives "ab" at 10..11 and "cd"
                    // at 12..13. A wrap at the word's last index does not split, since it must be
                    // below endIndex. Split words are added even beside a dash.
                    if (isSegmentationError && item.startIndex != item.endIndex) {
                        //根据 wrapIndexSet 把 cws 错误的结果拆分成两个
                        cwsResultList.add(
                            CwsResultWrap(
                                item.startIndex,
                                breakPoint!!,
                                item.word.substring(
                                    0,
                                    breakPoint - item.startIndex + 1
                                )
                            )
                        )
                        // The second half is added when it is not empty.
                        if (breakPoint < item.endIndex) {
                            cwsResultList.add(
                                CwsResultWrap(
                                    breakPoint + 1,
                                    item.endIndex,
                                    item.word.substring(
                                        breakPoint - item.startIndex + 1,
                                        item.endIndex - item.startIndex + 1
                                    )
                                )
                            )
                        }
                    } else if (item.word == "-") {
                        // These stay -1 when the dash is first or last, so the dash is then added
                        // alone.
                        var startIdx = -1
                        var endIdx = -1
                        var curWord = ""
                        var lastWord = ""
                        // A dash between two neighbours becomes one entry spanning both. E.g. "12"
                        // 0..1, "-" 2..2, "34" 3..4 give 0..4 "12-34"; the dash itself is kept in
                        // the word.
                        if (index > 0 && index < cwsResponse.items.lastIndex) {
                            startIdx = cwsResponse.items[index - 1].startIndex
                            curWord = cwsResponse.items[index - 1].word
                            endIdx = cwsResponse.items[index + 1].endIndex
                            lastWord = cwsResponse.items[index + 1].word
                        }
                        if (startIdx != -1 && endIdx != -1) {
                            cwsResultList.add(
                                CwsResultWrap(
                                    startIdx,
                                    endIdx,
                                    curWord + item.word + lastWord
                                )
                            )
                        } else {
                            cwsResultList.add(item)
                        }
                    } else {
                        var startIdx = item.startIndex
                        var endIdx = item.endIndex
                        // Ordinary words are kept unless a neighbour is a dash. Words next to a
                        // dash are never added here.
                        if (index > 0) {
                            startIdx =
                                if (cwsResponse.items[index - 1].word.equals("-")) -1 else cwsResponse.items[index - 1].startIndex
                        }
                        if (index < cwsResponse.items.lastIndex) {
                            endIdx =
                                if (cwsResponse.items[index + 1].word.equals("-")) -1 else cwsResponse.items[index + 1].endIndex
                        }
                        // Both neighbours must be non-dash; at an edge, that side keeps the word's
                        // own index and passes.
                        if (startIdx != -1 && endIdx != -1) {
                            cwsResultList.add(item)
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            SuperTextLog.info(tag, "cwsOnRensaLia exception：${e.message}")
            // Any throwable during the request or grouping returns null rather than a partial
            // list.
            return null
        }

        SuperTextLog.info(tag, "cws request spend times：${System.currentTimeMillis() - begin}")

        val charBoxesList = ArrayList<DoubleArray>()
        val curWord = StringBuilder()
        val sameRowCharsList = ArrayList<SameRowCws>()

        // Entries are changed in place: charBoxes and sameRowCws are set on each returned object,
        // including items taken straight from the reply.
        for (cwsDecode in cwsResultList.iterator()) {
            val tempBox = ArrayList<DoubleArray>()
            try {
                // An index past the end of screentCharBoxes throws; the error is logged and this
                // entry's charBoxes is left as it was.
                val charBoxesIndexIt = cwsDecode.startIndex..cwsDecode.endIndex

                for (index in charBoxesIndexIt) {
                    tempBox.add(screentCharBoxes[index])
                }

                cwsDecode.charBoxes = tempBox.toTypedArray()
            } catch (e: Exception) {
                e.printStackTrace()
                SuperTextLog.error(
                    tag,
                    "cwsOnRensaLia() , decode charBoxes exception:${e.printStackTrace()}"
                )
            }

            //cws 词同一行字符归组
            val cws = cwsDecode

            //清空每一个词的信息
            charBoxesList.clear()
            // The row buffers are reused for every word. Clearing them is safe because each stored
            // piece holds arrays made by toTypedArray.
            var sameRowBeginIndex = cws.startIndex
            var sameRowEndIndex = cws.endIndex
            curWord.clear()
            sameRowCharsList.clear()

            try {
                var ySum: Float
                // -1 marks that there is no previous char yet, so the first char takes its own
                // value and never starts a break.
                var yCur = -1f
                for (index in cws.startIndex..cws.endIndex) {
                    ySum = ((screentCharBoxes[index][1] +
                            screentCharBoxes[index][7]) / 2f).toFloat()
                    if (yCur == -1f) {
                        yCur = ((screentCharBoxes[index][1] +
                                screentCharBoxes[index][7]) / 2f).toFloat()
                    }

                    // The value is compared with the previous char's value, not the row's first,
                    // because yCur is updated every step. Example: a previous value of 500 and a
                    // current value of 506 fall outside 495..505, so the earlier piece closes at
                    // sameRowEndIndex and a new one starts here; 504 would stay in the row.
                    if (!(yCur * 0.99 <= ySum.toDouble() && ySum <= yCur * 1.01)) {
                        val char = curWord.toString()
                        sameRowCharsList.add(
                            SameRowCws(
                                char,
                    charBoxesList.toTypedArray(),
                            sameRowBeginIndex,
                            sameRowEndIndex
                        )
                            )
                        charBoxesList.clear()
                        curWord.clear()
                        charBoxesList.add(screentCharBoxes[index])
                        // The word needs a char for every index in the range. A shorter word
                        // throws, and the error is logged.
                        curWord.append(cws.word[index - cws.startIndex])
                        sameRowBeginIndex = index
                    } else {
                        charBoxesList.add(screentCharBoxes[index])
                        curWord.append(cws.word[index - cws.startIndex])
                    }

                    // Without an error, the last char always closes the open piece, so each word
                    // yields at least one piece.
                    if (index == cws.endIndex) {
                        val char = curWord.toString()
                        sameRowCharsList.add(
                            SameRowCws(
                                char,
                                charBoxesList.toTypedArray(),
                                sameRowBeginIndex,
                                index
                            )
                        )
                    }

                    // Tracks the previous index so that a break closes the earlier piece one char
                    // before the current one.
                    sameRowEndIndex = index
                    yCur = ySum
                }

                cws.charBoxes = tempBox.toTypedArray()
            } catch (e: Throwable) {
                SuperTextLog.error(
                    tag, "cwsOnRensaLia() , " +
                            "decode SameRowCws exception: ${e.message}"
                )
            }
            // Set outside the try, so an error partway through a word still stores the pieces
            // finished before it.
            cwsDecode.sameRowCws = sameRowCharsList.toTypedArray()
        }
        return cwsResultList
    }
}
