/*
 * Main page of the text tab. onCreate decides note mode from the intent extras, stores it in the
 * shared TextNoteMode flag and tells the host whether to show the tab bar. onImageCaptured saves
 * the picture to DetectTemp and opens either the super-text screen or its note variant, which
 * reads the flag set here. The receiver, registered in onCreate and unregistered in onDestroy,
 * waits for the "on_insert_note_text" broadcast that the note screens send. It then returns the
 * text to the caller as result code 2.
 */
package com.oplus.scanner.ui.text.supertext

import com.oplus.scanner.common.core.others.DetectTemp
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import broadcast.BroadcastHelper
import note.TextNoteMode
import com.oplus.scanner.common.core.contract.Scanner
import com.oplus.scanner.common.core.mainpage.MainPageFragment
import com.oplus.scanner.common.utils.LogUtils2
import camera.CameraStateManager
import res.ids.StringIds

// 第二tab 是文本相关主页面
class SuperTextMainPageFragment2 : MainPageFragment() {
    companion object {
        private const val TAG = "OcrMainPageFragment"
    }

    override fun getSpanCount(): Int {
        return StringIds.ocrPageTitle
    }

    override fun loadContent() {
        CameraStateManager.setCurrentTab(4)
    }

    /**
     * The hint depends on the note-mode flag that onCreate sets.
     */
    override fun getHintResId(): Int {
        LogUtils2.logDebug(TAG, "secondaryTabTipsRes isTextNote" + TextNoteMode.isTextNote)
        return if (TextNoteMode.isTextNote) {
            StringIds.textNoteTips
        } else {
            StringIds.ocrTips
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the activity check, so the receiver is registered even when onCreate
        // returns early, which keeps it paired with the unregister in onDestroy.
        BroadcastHelper.registerReceiver(
            "on_insert_note_text",
            insertResultReceiver,
        )
        val activity = this.activity ?: return
        // Either extra switches on note mode; a missing intent or extra counts as false.
        val isNoteOcr = activity.intent?.getBooleanExtra("extra_note_ocr", false) == true ||
            activity.intent?.getBooleanExtra("extra_ocr_document_only", false) == true
        LogUtils2.logDebug("SuperTextMainPageFragment", "ocr main isTextNote= $isNoteOcr")
        TextNoteMode.isTextNote = isNoteOcr
        // Note mode hides the tab bar, disables tab scrolling and suppresses its dismiss
        // animation; otherwise the tabs are shown and scrollable.
        if (TextNoteMode.isTextNote) {
            BroadcastHelper.sendEvent(
                "set_main_status", Bundle().apply {
                    putBoolean("is_tab_display", false)
                    putBoolean("is_tab_scrollable", false)
                    putBoolean("is_show_tab_dismiss_animation", false)
                }
            )
        } else {
            BroadcastHelper.sendEvent(
                "set_main_status", Bundle().apply {
                    putBoolean("is_tab_display", true)
                    putBoolean("is_tab_scrollable", true)
                }
            )
        }
    }

    override fun onImageCaptured(bitmap: Bitmap?, showBottomSheet: Boolean, originPath: Uri?) {
        // the super-text screen reads the picture from the detect temp
        DetectTemp.saveTempBitmap(bitmap)
        val activity = this.activity
        if (activity != null) {
            if (TextNoteMode.isTextNote) {
                // 文本笔记模式
                Scanner.startSuperTextNote(activity, true)
            } else {
                // 普通文本识别模式
                Scanner.startSuperText(activity, true)
            }
        }
        // The base handler runs only after the picture is saved and the next screen is started.
        super.onImageCaptured(bitmap, showBottomSheet, originPath)
    }

    override fun onDestroy() {
        super.onDestroy()
        BroadcastHelper.unregisterReceiver(insertResultReceiver)
    }

    /**
     * As a property initializer this runs during construction, so the receiver already exists when
     * onCreate registers it.
     */
    private val insertResultReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val result: String? = intent?.getStringExtra("extra_ocr_result")
            activity?.apply {
                // Result code 2 carries the inserted text; if the extra is absent, result is null
                // and is passed on as null.
                setResult(2, Intent().apply {
                    putExtra("extra_ocr_result", result)
                })
                finish()
            }
        }
    }
}
