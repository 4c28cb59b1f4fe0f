/*
 * Opens the app's pages through ORouter, one function per route tag. Each function builds an
 * ORouter.Builder, sets the tag and adds extras under fixed string keys. Where the route needs
 * them, it also adds intent flags, an action and an enter/exit transition from AttrIds, then
 * builds and launches. Functions that take a requestCode pass it to launch unchanged, null
 * included. The last group are shorter names that forward to the routes above with fixed
 * arguments.
 */
package com.oplus.scanner.common.core.contract

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.oplus.scanner.router.api.ORouter
import res.ids.AttrIds
import java.io.File

object Scanner {
    /**
     * The action is set only when given; the bundle goes in as extras as passed.
     */
    fun startBridge(
        context: Context,
        bundle: Bundle,
        action: String? = null
    ) {
        ORouter.Builder(context)
            .setTag("activity_bridge")
            .putExtras(bundle)
            .apply {
                action?.let { setAction(it) }
            }
            .build()
            .launch()
    }

    /**
     * is_full is always false here, whereas startPanel lets the caller choose it; flags are set
     * only when not null.
     */
    fun startCapture(context: Context, flags: Int? = null) {
        ORouter.Builder(context)
            .setTag("activity_capture")
            .putBoolean("is_full", false)
            .apply { flags?.let { setFlags(it) } }
            .setTransition(AttrIds.enterStyle, AttrIds.exitStyle)
            .build()
            .launch()
    }

    /**
     * Starts the capture ext page.
     * [captureResultType] capture result type passed to the page
     */
    fun startCaptureExt(context: Context, flags: Int?, captureResultType: Int) {
        ORouter.Builder(context)
            .setTag("activity_capture_ext")
            .apply {
                // capture_result_type is always put; flags are added only when given.
                putInt("capture_result_type", captureResultType)
                flags?.let { setFlags(it) }
            }
            .setTransition(AttrIds.enterStyle, AttrIds.exitStyle)
            .build()
            .launch()
    }

    /**
     * newTask defaults to true, so a caller that passes nothing starts the camera in a new task
     * with the existing task cleared; requestCode reaches launch as is.
     */
    fun startCamera(
        context: Context,
        action: String? = null,
        data: Bundle? = null,
        newTask: Boolean = true,
        requestCode: Int? = null
    ) {
        val builder = ORouter.Builder(context)
            .setTag("activity_camera")
            .apply {
                action?.let {
                    setAction(it)
                }
                data?.let {
                    putExtras(it)
                }
                if (newTask) {
                    setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
            }
            .setTransition(AttrIds.enterStyle, AttrIds.exitStyle)
        builder.build().launch(requestCode)
    }

    /**
     * Always starts in a new, cleared task, and fromPackage is stored as extra_export_source.
     */
    fun startDocumentEdit(
        context: Context,
        picList: ArrayList<String>,
        exportPdf: Boolean,
        fromPackage: String
    ) {
        ORouter.Builder(context)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .setTag("activity_document_edit")
            .putStringArrayList("pic_list", picList)
            .putBoolean("extra_export_pdf", exportPdf)
            .putString("extra_export_source", fromPackage)
            .build()
            .launch()
    }

    fun startExcelEdit(
        context: Context,
        file: File,
        array: IntArray,
        fromPackage: String,
        isDocumentEditForResult: Boolean = false,
        clearTaskOnExit: Boolean = false
    ) {
        ORouter.Builder(context)
            .setTag("activity_excel_edit")
            .apply {
                // The task-clearing flags are set only when clearTaskOnExit is true, and the same
                // value also goes in as clear_task_on_exit. clip_save_temp is always true, and the
                // file is passed by its path.
                if (clearTaskOnExit) {
                    setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
            }
            .putBoolean("clip_save_temp", true)
            .putString("clip_image_path", file.path)
            .putIntArray("clip_rect_array", array)
            .putBoolean("clear_task_on_exit", clearTaskOnExit)
            .putString("request_package_name", fromPackage)
            .putBoolean("is_document_edit_for_result", isDocumentEditForResult)
            .build()
            .launch()
    }

    /**
     * Opens the launch page in a new task that replaces the current one.
     */
    fun startLaunch(context: Context) {
        ORouter.Builder(context)
            .setTag("activity_launch")
            .setTransition(AttrIds.enterStyle, AttrIds.exitStyle)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .build()
            .launch()
    }

    fun startProcessInfo(context: Context) {
        ORouter.Builder(context)
            .setTag("activity_use_process_info")
            .build()
            .launch()
    }

    fun startPrivacy(context: Context, action: String? = null, arguments: Bundle? = null, requestCode: Int? = null) {
        val builder = ORouter.Builder(context)
            .setTag("activity_privacy")
            .apply {
                if (action != null) {
                    setAction(action)
                }
                if (arguments != null) {
                    putExtras(arguments)
                }
                // requestCode is both put into the extras as request_code and passed to launch;
                // with null, the extra is left out.
                if (requestCode != null) {
                    putInt("request_code", requestCode)
                }
            }
        builder.build().launch(requestCode)
    }

    fun startPrivacyWithBundle(context: Context, bundle: Bundle?, requestCode: Int? = null, action: String? = null) {
        val builder = ORouter.Builder(context)
            .setTag("activity_privacy")
            .apply {
                // Inside bundle.apply, putBoolean is the Bundle's own method, so from_self = false
                // is written into the caller's Bundle itself before putExtras, which resolves to
                // the builder, copies it. With a null bundle, no from_self extra is set at all.
                bundle?.apply {
                    putBoolean("from_self", false)
                    putExtras(this)
                }
                action?.let {
                    setAction(it)
                }
                requestCode?.let {
                    putInt("request_code", it)
                }
            }
        builder.build().launch(requestCode)
    }

    /**
     * The routes from here to startPrivacyThird take no extras, flags or transition.
     */
    fun startPrivacyCollect(context: Context) {
        ORouter.Builder(context)
            .setTag("activity_privacy_collect")
            .build()
            .launch()
    }

    fun startPrivacyCollectInfo(context: Context) {
        ORouter.Builder(context)
            .setTag("activity_privacy_collect_info")
            .build()
            .launch()
    }

    fun startPrivacyDetail(context: Context) {
        ORouter.Builder(context)
            .setTag("activity_privacy_detail")
            .build()
            .launch()
    }

    fun startPrivacyList(context: Context) {
        ORouter.Builder(context)
            .setTag("activity_privacy_list")
            .build()
            .launch()
    }

    fun startPrivacyThird(context: Context) {
        ORouter.Builder(context)
            .setTag("activity_privacy_third")
            .build()
            .launch()
    }

    /**
     * The default block puts panel_auto_show = false and panel_result_type = -1. A caller's own
     * block replaces it entirely, so those two keys are omitted unless that block sets them. The
     * block runs after the fixed extras and before the transition.
     */
    fun startPanel(
        context: Context,
        key: String,
        selectExportId: Int,
        isFull: Boolean,
        block: ORouter.Builder.() -> Unit = {
            putBoolean("panel_auto_show", false)
            putInt("panel_result_type", -1)
        },
        requestCode: Int? = null
    ) {
        ORouter.Builder(context)
            .setTag("activity_panel")
            .putString("panel_result_key", key)
            .putInt("panel_result_select_id", selectExportId)
            .putBoolean("is_full", isFull)
            .apply(block)
            .setTransition(AttrIds.enterStyle, AttrIds.exitStyle)
            .build().launch(requestCode)
    }

    /**
     * This is a member extension of the object, so it can be called only where Scanner is the
     * dispatch receiver, for example inside with(Scanner) { context.startPanelExt(bundle) }.
     */
    fun Context.startPanelExt(bundle: Bundle) {
        ORouter.Builder(this)
            .setTag("activity_panel_ext")
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .putBoolean("panel_from_ext", true)
            .putExtras(bundle)
            .setTransition(AttrIds.enterStyle, AttrIds.exitStyle)
            .build()
            .launch()
    }

    fun startPictorialInfo(context: Context) {
        ORouter.Builder(context)
            .setTag("activity_pictorial_info")
            .build()
            .launch()
    }

    /**
     * sameStyle switches the exit animation to AttrIds.sameExitStyle; flags and bundle are added
     * only when not null.
     */
    fun startTranslate(context: Context, flags: Int? = null, sameStyle: Boolean = false, bundle: Bundle? = null) {
        ORouter.Builder(context)
            .setTag("activity_translate")
            .apply {
                flags?.let { setFlags(it) }
                bundle?.let { putExtras(it) }
            }
            .setTransition(AttrIds.enterStyle, if (sameStyle) AttrIds.sameExitStyle else AttrIds.exitStyle)
            .build()
            .launch()
    }

    /**
     * Starts the translate ext page.
     *
     * @param context context
     * @param flags optional intent flags
     */
    fun startTranslateExt(context: Context, flags: Int?) {
        ORouter.Builder(context)
            .setTag("activity_translate_ext")
            .apply {
                flags?.let { setFlags(it) }
            }
            .setTransition(AttrIds.enterStyle, AttrIds.exitStyle)
            .build()
            .launch()
    }

    /**
     * Like startDocumentEdit, this always starts a new, cleared task; the paths go in under
     * img_to_pdf_list.
     */
    fun startPic2Pdf(context: Context, filePaths: ArrayList<String>) {
        ORouter.Builder(context)
            .setTag("activity_pic2pdf")
            .setTransition(AttrIds.enterStyle, AttrIds.exitStyle)
            .putStringArrayList("img_to_pdf_list", filePaths)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .build()
            .launch()

    }

    /**
     * secondPageID is always put, its default included; flags are added only when given.
     */
    fun startSuperText(context: Context, panelHeaderVisible: Boolean = true, secondPageID: String = "", flags: Int? = null) {
        ORouter.Builder(context)
            .setTag("activity_super_text")
            .putBoolean("panel_header_visible", panelHeaderVisible)
            .putString("document_second_page_depend_KEY", secondPageID)
            .apply {
                flags?.let { setFlags(it) }
            }
            .setTransition(AttrIds.enterStyle, AttrIds.exitStyle)
            .build()
            .launch()
    }

    fun startSuperTextNote(context: Context, panelHeaderVisible: Boolean) {
        ORouter.Builder(context)
            .setTag("activity_super_text_note")
            .putBoolean("panel_header_visible", panelHeaderVisible)
            .setTransition(AttrIds.enterStyle, AttrIds.exitStyle)
            .build()
            .launch()
    }

    fun startUserAgreement(context: Context) {
        ORouter.Builder(context)
            .setTag("activity_user_agreement")
            .build()
            .launch()
    }

    /**
     * Uses sameExitStyle as its exit transition, as startTranslate does when sameStyle is true.
     */
    fun startWithdrawPrivacy(context: Context) {
        ORouter.Builder(context)
            .setTag("activity_withdraw_privacy")
            .setTransition(AttrIds.enterStyle, AttrIds.sameExitStyle)
            .build()
            .launch()
    }

    /**
     * from_self defaults to true here, whereas startPrivacyWithBundle forces it to false. Inside
     * the apply blocks, setAction and putExtras resolve to the builder, with action and arguments
     * as the receivers.
     */
    fun startSettings(context: Context, fromSelf: Boolean = true, action: String? = null, arguments: Bundle? = null) {
        ORouter.Builder(context)
            .setTag("activity_settings")
            .apply {
                putBoolean("from_self", fromSelf)
                action?.apply {
                    setAction(this)
                }
                arguments?.apply {
                    putExtras(this)
                }
            }
            .build()
            .launch()
    }

    // The names other callers use for the routes above.

    /** A shared image's search: the bridge page reads the entrance function from [bundle]. */
    fun startScanner(context: Context, bundle: Bundle) = startBridge(context, bundle)

    /**
     * Uses startCamera's defaults: no action, no extras, a new cleared task and no request code.
     */
    fun startHome(context: Context) = startCamera(context)

    /**
     * Passes the caller's own package name as the export source.
     */
    fun startDocEdit(context: Context, picList: ArrayList<String>, exportPdf: Boolean) =
        startDocumentEdit(context, picList, exportPdf, context.packageName)

    fun startPdfEdit(context: Context, filePaths: ArrayList<String>) = startPic2Pdf(context, filePaths)

    /** Opens the camera on the text tab; from an OCR panel it starts in a fresh task. */
    fun startDocumentScan(context: Context, fromOcrPanel: Boolean = false) =
        startCamera(context, "coloros.intent.action.DOCUMENT_SCANNER", newTask = fromOcrPanel)
}
