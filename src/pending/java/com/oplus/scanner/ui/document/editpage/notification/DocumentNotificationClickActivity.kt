/*
 * Handles a tap on an export notification. It reads the extras from the launching intent and opens
 * the exported file when both file_path and minitype are present; otherwise it shares the listed
 * pictures. It then dismisses the notification whose export task id was passed and finishes at
 * once.
 */
package com.oplus.scanner.ui.document.editpage.notification

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.oplus.scanner.common.utils.ImageUtils
import com.oplus.scanner.common.utils.LogUtils2
import opener.DocumentOpenHelper

class DocumentNotificationClickActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "DocumentNotionClickActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.let { intent ->
            val path: String? = intent.getStringExtra("file_path")
            val miniType: String? = intent.getStringExtra("minitype")
            val uriList: ArrayList<String>? = intent.getStringArrayListExtra("document_pictures_list")
            LogUtils2.logDebug(TAG, "path=$path miniType=$miniType")
            LogUtils2.logDebug(TAG, "uriList size=${uriList?.size} values=$uriList")
            // The path and type take precedence, and the picture list is used only when either is
            // missing; with all three null, nothing is opened or shared.
            if ((path != null) && (miniType != null)) {
                DocumentOpenHelper.open(this, path, miniType)
            } else if (uriList != null) {
                ImageUtils.shareImages(this, uriList)
            }

            // cancel EXPORT_TASK_ID id
            val id = intent.getIntExtra("export_task_id", -1)
            LogUtils2.logDebug(TAG, "cancel EXPORT_TASK_ID id=$id")
            // -1 is the default when the extra is absent, so no notification is cancelled in that
            // case.
            if (id != -1) {
                NotificationHelper().cancelNotification(id)
            }
        }
        // finish is reached even when the intent is null, so the activity closes after every
        // launch.
        finish()
    }
}
