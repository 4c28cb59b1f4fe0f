/*
 * Sends one SaveResultItem for the given item to the view model's event flow, always with false
 * and position 0, when run is called.
 */
package com.oplus.docscanner.ui.document.editpage.viewmodel

import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditFileData

/**
 * 按需处理单个操作时，向事件通道发送结果事件的动作
 */
class ProcessOneOptIfNeeded(
    private val viewModel: DocumentEditEffectViewModel,
    private val currentItem: DocumentEditFileData,
) {
    suspend fun run() {
        viewModel.eventFlow.send(
            DocumentEditEffectViewModel.SaveResultItem(
                false,
                currentItem,
                0,
            ),
        )
    }
}
