/*
 * After a one-second pause, re-enables the fragment container only when refreshing is explicitly
 * false, not null.
 */
package com.oplus.docscanner.ui.document.editpage

import kotlinx.coroutines.delay

private suspend fun DocumentEditActivity.runInitDataDelayAction() {
    delay(1000L)
    val isRefreshing = this.editViewModel.refreshingLiveData.value
    if (isRefreshing == false) {
        enableFragmentContainer(true)
    }
}
