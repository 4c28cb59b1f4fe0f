/*
 * UiData variant holding LLM data; copy() shares the same AtomicInteger, so position updates show
 * in every copy.
 */
package app.scanner.result

import com.oplus.scanner.common.base.datas.SecuritySearchResult
import java.util.concurrent.atomic.AtomicInteger

data class UiLLMData constructor(
    override val code: Int,
    val finished: Boolean,
    val data: SecuritySearchResult.LLMData,
    var lastTextPosition: AtomicInteger
): UiData
