package com.oplus.docscanner.ui.document.editpage.viewmodel

import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditFileData

/**
 * 保存全部编辑文件的请求中，发送保存结果事件的动作
 */
class SaveAllEditFileRequest(
    private val viewModel: DocumentEditEffectViewModel,
    private val editItem: Pair<String, DocumentEditFileData>,
    private val i: Int,
) {
    suspend fun run() {
        // The flag is always true here, the pair's key is dropped and i is sent as the position.
        viewModel.eventFlow.send(
            DocumentEditEffectViewModel.SaveResultItem(
                true,
                editItem.second,
                i,
            ),
        )
    }
}
