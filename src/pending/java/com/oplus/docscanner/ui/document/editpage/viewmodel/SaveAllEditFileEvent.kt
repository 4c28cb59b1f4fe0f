/*
 * Sends a SuffixedEditItem to the view model's event flow when run is called; only the pair's
 * second element goes in, with i and iSuffixUri, and the String key is dropped.
 */
package com.oplus.docscanner.ui.document.editpage.viewmodel

import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditFileData

/**
 * 保存全部编辑文件时发送的事件
 */
class SaveAllEditFileEvent(
    private val viewModel: DocumentEditEffectViewModel,
    private val editItem: Pair<String, DocumentEditFileData>,
    private val i: Int,
    private val iSuffixUri: String,
) {
    suspend fun run() {
        viewModel.eventFlow.send(
            DocumentEditEffectViewModel.SuffixedEditItem(
                editItem.second,
                i,
                iSuffixUri,
            ),
        )
    }
}
