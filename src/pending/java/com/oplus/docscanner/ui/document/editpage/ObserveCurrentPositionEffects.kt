package com.oplus.docscanner.ui.document.editpage

import kotlinx.coroutines.flow.collect

/**
 * Collects the effect view model's event flow and passes each state to handleEffect, suspending
 * while collection runs.
 */
internal suspend fun DocumentEditActivity.observeCurrentPositionEffects() {
    getEffectViewModel().eventFlow.collect { state ->
        this@observeCurrentPositionEffects.handleEffect(state)
    }
}
