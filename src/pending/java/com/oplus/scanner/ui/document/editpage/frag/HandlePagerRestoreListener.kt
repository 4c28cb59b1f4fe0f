/*
 * Releases a CountDownLatch from any of its callbacks so that a waiting thread resumes. The two
 * failure callbacks also show a toast on the fragment's lifecycle scope: a general error message
 * or the network-error text.
 */
package com.oplus.scanner.ui.document.editpage.frag

import androidx.lifecycle.lifecycleScope
import com.oplus.scanner.common.utils.ToastUtils
import com.oplus.scanner.ui.document.editpage.manager.DocumentPaperRestoreTaskManager
import kotlinx.coroutines.launch
import res.StringRes
import java.util.concurrent.CountDownLatch

class HandlePagerRestoreListener(
    private val latch: CountDownLatch,
    private val fragment: DocumentEditPictureFragment
) : DocumentPaperRestoreTaskManager.RestoreListener {
    override fun onRestoreSucceeded() {
        latch.countDown()
    }

    /**
     * The toast coroutine is launched before the latch is released, whereas onNetworkError
     * releases the latch first.
     */
    override fun onTaskExecuteFail() {
        fragment.lifecycleScope.launch {
            fragment.showErrorToast()
        }
        latch.countDown()
    }

    override fun onNetworkError() {
        latch.countDown()

        fragment.lifecycleScope.launch {
            ToastUtils.showToastRes(
                fragment.context,
                StringRes.networkErrorTip
            )
        }
    }
}
