/*
 * Turns an incoming Intent into tab state in CameraStateManager and remembers the scanner action
 * the screen runs under. init picks a default action from PkgUtils.isLight, and handleIntent
 * replaces it from the intent. handleIntent then resets CameraStateManager and takes one of three
 * paths: it matches fixed action strings, reads a tab name from a VIEW Uri, or builds the tab list
 * from extras. When no action matches, light builds and launcher starts fall back to tab 16. All
 * three name-based paths map names to the same ids, for example Object 1, Qr 2, Document 16 and
 * Excel 128.
 */
package com.oplus.scanner.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.FeatureSwitch
import com.oplus.scanner.common.utils.PkgUtils
import broadcast.BroadcastHelper
import camera.CameraStateManager

/**
 * 意图处理过滤器
 */
class CameraIntentFilter(context: Context) {

    companion object {
        private const val TAG = "CameraIntentFilter"
        private const val COLOR_OS_ACTION_OBJECT_SCANNER = "coloros.intent.action.OBJECT_SCANNER"
        private const val COLOR_OS_ACTION_HQ_DOC_SCANNER = "coloros.intent.action.HQ_DOC_SCANNER"
    }

    /**
     * Replaced by handleIntent only when the intent carries a non-null action, so an intent
     * without one keeps the previous value.
     */
    private var action: String

    init {
        // 通过 context 判断当前应用是否为 light 版本
        action = if (PkgUtils.isLight(context)) {
            COLOR_OS_ACTION_HQ_DOC_SCANNER
        } else {
            COLOR_OS_ACTION_OBJECT_SCANNER
        }
    }

    fun getAction(): String = action

    private fun Intent.hasCategory(category: String): Boolean {
        return this.categories?.contains(category) == true
    }

    /**
     * Selects the tab named by the 'tab' query parameter, matched case-sensitively. A missing or
     * unknown name sets nothing, which leaves the reset state from handleIntent. Example: ?tab=Qr
     * selects tab 2.
     */
    private fun Uri.parseRemoteStoreUri() {
        val tabType = getQueryParameter("tab")
        when (tabType) {
            "Object" -> {
                CameraStateManager.setCurrentTab(1)
            }
            "Translate" -> {
                CameraStateManager.setCurrentTab(8)
            }
            "Qr" -> {
                CameraStateManager.setCurrentTab(2)
            }
            "Text" -> {
                CameraStateManager.setCurrentTab(4)
            }
            "Excel" -> {
                CameraStateManager.setCurrentTab(128)
            }
            "PaperRestore" -> {
                CameraStateManager.setCurrentTab(32)
            }
            "Document" -> {
                CameraStateManager.setCurrentTab(16)
            }
            "Formula" -> {
                CameraStateManager.setCurrentTab(64)
            }
        }
    }

    private fun Intent.handleSettingsFeatures() {
        // A non-empty string-list extra wins over the comma-separated string extra. An exception
        // while reading either is logged and treated as no features.
        val features: List<String>? = try {
            val fts: ArrayList<String>? = getStringArrayListExtra("scanner_features")
            if (!fts.isNullOrEmpty()) {
                fts
            } else {
                val ftsStr: String? = getStringExtra("scanner_features_str")
                if (ftsStr.isNullOrEmpty()) {
                    null
                } else {
                    // Pieces are not trimmed, so 'Qr, Text' yields ' Text', which matches no tab
                    // below.
                    ftsStr.split(",").toList()
                }
            }
        } catch (e: Exception) {
            AppLog.logError(TAG, "get features error=$e")
            null
        }

        CameraStateManager.reset()
        val defaultFeature = getStringExtra("default_feature")

        // Only a list of exactly one feature sends the set_main_status event, with the tab
        // display, scrolling and dismiss-animation flags all false. Empty or longer lists send
        // nothing.
        if (features != null && features.size == 1){
            val data = Bundle().apply {
                putBoolean("is_tab_display", false)
                putBoolean("is_tab_scrollable", false)
                putBoolean("is_show_tab_dismiss_animation", false)
            }
            BroadcastHelper.sendEvent("set_main_status", data)
        }
        // Known names add tabs in list order, and unknown names are skipped.
        features?.forEach {
            when (it) {
                "Object" -> {
                    CameraStateManager.addTab(1)
                }
                "Translate" -> {
                    CameraStateManager.addTab(8)
                }
                "Qr" -> {
                    CameraStateManager.addTab(2)
                }
                "Text" -> {
                    CameraStateManager.addTab(4)
                }
                "Excel" -> {
                    CameraStateManager.addTab(128)
                }
                "PaperRestore" -> {
                    CameraStateManager.addTab(32)
                }
                "Document" -> {
                    CameraStateManager.addTab(16)
                }
                "Formula" -> {
                    CameraStateManager.addTab(64)
                }
            }
        }

        // The current tab is chosen apart from the list. An absent or unknown 'default_feature'
        // leaves no current tab, and a name missing from the list is still selected.
        when (defaultFeature) {
            "Object" -> {
                CameraStateManager.setCurrentTab(1)
            }
            "Translate" -> {
                CameraStateManager.setCurrentTab(8)
            }
            "Qr" -> {
                CameraStateManager.setCurrentTab(2)
            }
            "Text" -> {
                CameraStateManager.setCurrentTab(4)
            }
            "Excel" -> {
                CameraStateManager.setCurrentTab(128)
            }
            "PaperRestore" -> {
                CameraStateManager.setCurrentTab(32)
            }
            "Document" -> {
                CameraStateManager.setCurrentTab(16)
            }
            "Formula" -> {
                CameraStateManager.setCurrentTab(64)
            }
        }
    }


    fun handleIntent(activity: Activity, intent: Intent) {
        val intentAction = intent.action
        if (intentAction != null) {
            // ACTION_MAIN is stored as the light or full built-in action, so getAction never
            // reports MAIN.
            action = if (intentAction == Intent.ACTION_MAIN && PkgUtils.isLight(activity)) {
                COLOR_OS_ACTION_HQ_DOC_SCANNER
            } else if (intentAction == Intent.ACTION_MAIN) {
                COLOR_OS_ACTION_OBJECT_SCANNER
            } else {
                intentAction
            }
        }

        AppLog.logDebug(TAG,"action = $intentAction ,   currentAction = $action")
        CameraStateManager.reset()
        // This matches the raw intent action, not the rewritten field, so ACTION_MAIN passes every
        // case and reaches the fallbacks below. Each matched case returns early.
        when (intentAction) {
            COLOR_OS_ACTION_HQ_DOC_SCANNER -> {
                CameraStateManager.setCurrentTab(16)
                return
            }
            COLOR_OS_ACTION_OBJECT_SCANNER -> {
                CameraStateManager.setCurrentTab(1)
                return
            }
            "coloros.intent.action.SHOPPING_SCANNER" -> {
                CameraStateManager.setCurrentTab(1)
                return
            }
            "coloros.intent.action.CODE_SCANNER" -> {
                CameraStateManager.setCurrentTab(2)
                try {
                    // The switch is turned off only when barcode-only is requested. A missing
                    // extra reads as false and enables it.
                    val ocrBarcodeOnly = intent.getBooleanExtra("extra_ocr_barcode_only", false)
                    FeatureSwitch.instance.setEnabled(!ocrBarcodeOnly)
                } catch (e: Exception) {
                    AppLog.logError(TAG, "error: ${e.message}")
                }
                return
            }
            "coloros.intent.action.CAMERA_SCANNER" -> {
                CameraStateManager.setCurrentTab(8)
                return
            }
            "coloros.intent.action.VIEW_OCR" -> {
                CameraStateManager.setCurrentTab(4)
                return
            }
            "coloros.intent.action.DOCUMENT_SCANNER" -> {
                CameraStateManager.setCurrentTab(4)
                return
            }
            "coloros.intent.action.EXCEL_SCANNER" -> {
                CameraStateManager.setCurrentTab(128)
                return
            }
            "coloros.intent.action.PAPER_RESTORE_SCANNER" -> {
                CameraStateManager.setCurrentTab(32)
                return
            }
            "coloros.intent.action.FORMULA_SCANNER" -> {
                CameraStateManager.setCurrentTab(64)
                return
            }
            Intent.ACTION_VIEW -> {
                intent.data?.parseRemoteStoreUri()
                return
            }
            "coloros.intent.action.SCANNER_MAIN_PAGE" -> {
                intent.handleSettingsFeatures()
                return
            }
        }

        // light版本
        if (PkgUtils.isLight(activity)) {
            CameraStateManager.setCurrentTab(16)
            return
        }

        // Reached only when no case matched and the build is not light. An intent without the
        // launcher category keeps the reset state with no tab chosen.
        if (intent.hasCategory("android.intent.category.LAUNCHER")) {
            CameraStateManager.setCurrentTab(16)
            return
        }
    }


}
