/*
 * Reacts to the result of a paper-restore check. On failure it shows a toast saying either network
 * error or restore failed. On success it posts a file-changed update.
 */
package com.oplus.docscanner.ui.document.editpage.frag

import resources.StringResources
import com.oplus.docscanner.common.utils.ToastUtil

internal suspend fun DocumentEditPictureFragment.checkPaperRestoreStatusCoroutine(
    isSuccess: Boolean, isNetworkError: Boolean
) {
    if (!isSuccess) {
        // No toast is shown when the fragment has no context.
        context?.let {
            ToastUtil.showToastText(
                context = it,
                text = if (isNetworkError) it.getString(StringResources.networkError)
                else it.getString(StringResources.restoreFailed),
            )
        }
    } else {
        postFileChangedOf()
    }
}
