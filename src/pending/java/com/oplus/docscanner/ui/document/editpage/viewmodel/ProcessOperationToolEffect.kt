/*
 * Sends one SuffixedEditItem built from the item, its position and the uri string to the view
 * model's event flow each time run is called, suspending on send.
 */
package com.oplus.docscanner.ui.document.editpage.viewmodel

import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditFileData

/**
 * 处理操作工具效果时，向事件通道发送事件的动作
 */
class ProcessOperationToolEffect(
    private val viewModel: DocumentEditEffectViewModel,
    private val currentItem: DocumentEditFileData,
    private val position: Int,
    private val uri: String,
) {
    suspend fun run() {
        viewModel.eventFlow.send(
            DocumentEditEffectViewModel.SuffixedEditItem(
                currentItem,
                position,
                uri,
            ),
        )
    }
}
