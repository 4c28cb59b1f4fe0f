/*
 * Wraps a search result list and an optional HTML result, and answers yes-or-no questions by
 * scanning the list for item types or status codes. Each scan stops at the first match. A null
 * list gives false everywhere except hasErrorCode, where it gives true.
 */
package app.search

import app.scanner.result.InternetHtmlResult
import app.scanner.result.UiBaiduData
import app.scanner.result.UiData
import app.scanner.result.UiLLMData

data class CommonResultData(
    val searchResult: List<Any>?,
    val cpsHtmlResult: InternetHtmlResult?,
    var showShopTab: String? = null,
) {

    fun isCpsHtmlEmpty() = cpsHtmlResult?.result.isNullOrEmpty()
    fun hasFaceResult(): Boolean {
        searchResult?.let {
            for (item in it) {
                // Only UiBaiduData items are checked, and their data type must be exactly "face".
                if (item is UiBaiduData && item.data.type == "face") {
                    return true
                }
            }
        } ?: return false
        return false
    }

    /**
     * Plain only when HTML is present, no item has code 2001 and no item is a face result. Each
     * call rescans the list.
     */
    fun isPlainSearchResult() = !isCpsHtmlEmpty() && !hasCode2001() && !hasFaceResult()

    fun hasSpecialItem(): Boolean {
        searchResult?.let {
            for (item in it) {
                if (item is UiLLMData) {
                    return true
                }
            }
        } ?: return false
        return false
    }


    fun hasCodeMinus1002(): Boolean {
        searchResult?.let {
            for (item in it) {
                // An item that is not UiData yields null, which never equals -1002, so that item
                // is skipped.
                if ((item as? UiData)?.code == -1002) {
                    return true
                }
            }
        } ?: return false
        return false
    }

    fun hasCode2001(): Boolean {
        searchResult?.let {
            for (item in it) {
                if ((item as? UiData)?.code == 2001) {
                    return true
                }
            }
        } ?: return false
        return false
    }

    // A missing or empty result, or any item whose code is -1001 or not 200/2001, counts as an error.
    fun hasErrorCode(): Boolean {
        searchResult?.let {
            if (it.isEmpty()) return true
            for (item in it) {
                val code = (item as? UiData)?.code
                // An item that is not UiData has a null code, which is neither 200 nor 2001, so
                // one such item makes the whole result an error.
                if (code == -1001 || (code != 200 && code != 2001)) {
                    return true
                }
            }
        } ?: return true
        return false
    }
}
