package com.oplus.docscanner.ui.document.scandoc.bean

import androidx.annotation.Keep

@Keep
data class ImportResult(
    val status: Int,
    val position: Int = 0,
) {
    companion object {
        const val STATUS_NONE = -1
        const val STATUS_START = 0
        const val STATUS_SUCCESS = 1
        const val STATUS_FAIL = 2

        fun createNone() = ImportResult(STATUS_NONE)

        fun createStart() = ImportResult(STATUS_START)

        fun createSuccess(position: Int) = ImportResult(STATUS_SUCCESS, position)

        fun createFail() =  ImportResult(STATUS_FAIL)

        // The names the saved-list view model uses for the same states.
        fun loading() = createStart()

        fun failure() = createFail()

        fun fromPosition(position: Int) = createSuccess(position)

        /** Settled states (saved, deleted, reset for a retry): nothing for the screen to show. */
        val SAVED = createNone()
        val RETRY = createNone()
        val DELETED = createNone()
    }
}
