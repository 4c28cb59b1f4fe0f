/*
 * UiData variant carrying one search result item and a finished flag alongside its code.
 */
package app.scanner.result

import com.oplus.scanner.common.base.datas.SecuritySearchResult

data class UiBaiduData constructor(
    override val code: Int,
    val finished: Boolean,
    val data: SecuritySearchResult.CommonItem
) : UiData
