/*
 * Intercepts back presses in a camera activity: when documents are cached and exit confirmation is
 * enabled, a confirm dialog is shown instead of the default back handling. Confirming clears the
 * edit items and the file cache on a worker, then either finishes the activity or broadcasts a UI
 * refresh from the main thread. onCreate must run before any back handling, since the dialog
 * builder and the exit choice both use the stored activity.
 */
package com.oplus.scanner.ui.document

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import app.camera3.CameraActivityCallbacks
import androidx.appcompat.app.AppCompatActivity
import broadcast.BroadcastHelper
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.common.utils.WorkExecutor
import com.oplus.scanner.common.utils.shouldFinishOnExit
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import dialog.ConfirmDialogBuilder
import exitconfirm.ExitConfirmConfig
import res.ResIds

internal class DocumentModule : CameraActivityCallbacks() {


    private val documentFileCacheManager by lazy { DocumentFileCacheManager.getInstance() }
    /**
     * This is set in onCreate. showExitDialog and handleExitChoice read it, so back
     * handling before that point throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: AppCompatActivity

    override fun onCreate(activity: AppCompatActivity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        this.activity = activity
    }

    /**
     * 清空文档缓存并通知界面刷新
     */
    private fun clearDocumentsAndRefresh(module: DocumentModule) {
        // 清空缓存
        DocumentEditDataManager.getInstance().clearEditItems()
        module.documentFileCacheManager.clearAllCache()
        // The refresh is posted only after both clears have returned on the worker, so listeners
        // that re-read the cache find it empty.
        ThreadUtils.postToMain { module.notifyDocumentUiUpdate() }
    }

    /**
     * 更新后清掉缓存需要通知到取文件的地方
     */
    private fun notifyDocumentUiUpdate() {
        // The event carries no payload; receivers learn only that the document files changed and
        // must query them again.
        BroadcastHelper.sendEvent("event_update_document_ui", null)
    }

    /**
     * 显示退出确认对话框
     */
    private fun showExitDialog() {
        val builder = ConfirmDialogBuilder(activity)
        builder.title(ResIds.titleText)
        builder.negativeButton(ResIds.negativeText) { dialog, which -> dialog.dismiss() }
        builder.positiveButton(ResIds.positiveText) { dialog, which -> handleExitChoice(dialog) }
        // Because the dialog is not cancelable, touching outside it does not close it; only the
        // two buttons or the back key below do.
        builder.cancelable(false) //不可取消
        // A back key down dismisses the dialog, which matches the negative button. Returning false
        // leaves the event unconsumed.
        builder.keyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                dialog.dismiss()
            }
            false
        }
        builder.display()
    }


    /**
     * 处理退出确认对话框的选择
     */
    private fun handleExitChoice(dialog: DialogInterface) {
        // Both branches clear the same data. Only the staying branch sends the refresh event,
        // because the finishing branch closes the screen that would show it. The clear runs
        // asynchronously, so finish() can return before it completes.
        if (activity.shouldFinishOnExit()) {
            WorkExecutor
                .execute { clearDocuments(this) }
            dialog.dismiss()
            activity.finish()
        } else {
            WorkExecutor
                .execute { clearDocumentsAndRefresh(this) }
            dialog.dismiss()
        }
    }

    /**
     * 清空文档缓存
     */
    private fun clearDocuments(module: DocumentModule) {
        // 清空缓存
        DocumentEditDataManager.getInstance().clearEditItems()
        module.documentFileCacheManager.clearAllCache()
    }

    override fun isBackHandled(): Boolean {
        // Example: with 3 cached documents and confirmation enabled, the dialog opens and true is
        // returned. With 0 documents, or confirmation disabled, the decision goes to super.
        return if (documentFileCacheManager.getDocumentCount() > 0
            && ExitConfirmConfig.isEnabled()
        ) {
            showExitDialog()
            true
        } else {
            return super.isBackHandled()
        }
    }

    companion object

}
