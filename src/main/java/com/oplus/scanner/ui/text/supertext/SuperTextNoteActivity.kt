/*
 * Note variant of the super-text screen. After the base setup it swaps in the callback menu
 * config, shows the remake and insert-all items, hides the text tool and routes navigation taps.
 * Both insert paths broadcast "on_insert_note_text" and then finish, which lets the main-page
 * fragment return the text to its caller.
 */
package com.oplus.scanner.ui.text.supertext

import android.os.Bundle
import androidx.core.graphics.Insets
import broadcast.BroadcastHelper
import com.oplus.scanner.common.utils.LogUtils2
import app.supertext.track.SuperTextTracker
import res.ids.DimenIds
import note.NoteMenuIds

class SuperTextNoteActivity : SuperTextActivity() {
    companion object {
        private const val TAG = "SuperTextNoteActivity"
    }

    override fun initView(isNewSession: Boolean) {
        super.initView(isNewSession)
        SuperTextTracker.setSceneType(0)
        superTextLayout.superTextView.apply {
            setSuperTextConfig(
                SuperTextConfigs.createConfigWithCallback(context) { key ->
                    if (key == "menu_insert_note") {
                        finish()
                    }
                }
            )
        }

        navigationMenu.menu.apply {
            findItem(NoteMenuIds.REMAKE).isVisible = true
            findItem(NoteMenuIds.INSERT_ALL).isVisible = true
            findItem(NoteMenuIds.TEXT_TOOL).isVisible = false
        }

        // Every item returns true, including ids with no branch.
        navigationMenu.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                NoteMenuIds.REMAKE -> {
                    LogUtils2.logInfo(TAG, "navigation item remake")
                    // Remake goes back, then finishes the activity.
                    onBackPressed()
                    finish()
                }
                NoteMenuIds.INSERT_ALL -> {
                    // With no OCR result, insert-all does nothing and the screen stays open.
                    if (ocrResult != null) {
                        LogUtils2.logInfo(TAG, "navigation item insert all notes")
                        BroadcastHelper.sendEvent(
                            "on_insert_note_text",
                            Bundle().apply {
                                putString(
                                    "extra_ocr_result",
                                    superTextLayout.superTextView.getAllTextToInsert(),
                                )
                            }
                        )
                        finish()
                    }
                }
            }
            true
        }
    }

    override fun applyWindowInsets(insets: Insets) {
        super.applyWindowInsets(insets)
        navigationMenu.apply {
            layoutParams.height =
                resources.getDimensionPixelSize(DimenIds.navigationBarHeight) + insets.bottom
            setPadding(0, 0, 0, insets.bottom)
            requestLayout()
        }
    }
}
