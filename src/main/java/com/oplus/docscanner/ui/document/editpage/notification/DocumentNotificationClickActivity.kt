/*
 * Handles a tap on an export notification by reading extras from the launching intent. It opens
 * the exported file in the reader when both path and type are present, and otherwise opens the
 * picture list in the gallery. It then passes any export task id to cancelExportService and
 * finishes at once.
 */
package com.oplus.docscanner.ui.document.editpage.notification

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.zaldavan.DocumentReaderJumpUtils
import app.log.DocScannerLog
import com.oplus.docscanner.common.utils.ImageUtils

/**
 * description: 点击通知栏成功的通知回调页面
 */
class DocumentNotificationClickActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.let {
            val path = it.getStringExtra("file_path")
            val minitype = it.getStringExtra("minitype")
            val uriList = it.getStringArrayListExtra("document_pictures_list")
            DocScannerLog.debug(TAG, "path=$path miniType=$minitype")
            DocScannerLog.debug(TAG, "uriList size=${uriList?.size} values=$uriList")
            // The file path takes priority over the picture list when both are set.
            if (path != null && minitype != null) {
                DocumentReaderJumpUtils.scanPathAndStartReader(this, path, minitype)
            } else if (uriList != null) {
                ImageUtils.openInGallery(this, uriList)
            }
            val id = it.getIntExtra("export_task_id", -1)
            DocScannerLog.debug(TAG, "cancel EXPORT_TASK_ID id=$id")
            if (id != -1) {
                DocumentNotificationHelper().cancelExportService(id)
            }
        }
        finish()
    }

    companion object {
        private const val TAG = "DocumentNotionClickActivity"
    }
}
