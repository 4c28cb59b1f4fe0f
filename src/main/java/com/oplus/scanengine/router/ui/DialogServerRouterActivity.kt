/*
 * Hosts router dialogs in a short-lived activity that registers itself with DialogRouter while
 * open. Launch helpers write the dialog type and text into the intent and pass router data through
 * the static tempParser field. handleRouterIntent takes tempParser and callback, clears them, and
 * calls the matching DialogRouter method. onCreate sets DialogRouter.isSelf to false and, unless
 * the activity finished during dispatch, hands itself to saveDialogActivity; finish undoes that
 * with clearDialogActivity. A recreated instance whose saved state carries the finish flag skips
 * all of this and hands finish to ui.
 */
package com.oplus.scanengine.router.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.common.utils.ui
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.R
import com.oplus.scanengine.router.data.MultiRouterData
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.data.UrlRouterData

class DialogServerRouterActivity : Activity() {
    companion object {
        private const val TAG = "DialogServerRouterActivity"

        private const val ROUTER_TYPE = "router_type"

        private const val KEY_FINISH = "key_finish"
        private const val ROUTER_CONTENT = "router_content"
        private const val INSECURITY_TYPE = "insecurity_type"

        const val TYPE_MULTI = "type_multi"
        const val TYPE_INSTALL_DIALOG = "type_install_dialog"
        const val TYPE_TEXT = "type_text"
        const val TYPE_INSECURITY = "type_insecurity"
        const val TYPE_PERMISSION_CAMERA = "type_permission_camera"
        const val TYPE_PERMISSION_STORAGE = "type_permission_storage"

        fun start(context: Context, urlResultParser: MultiRouterData){
            val intent = Intent(context, DialogServerRouterActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(ROUTER_TYPE, TYPE_MULTI)
            // Router data rides in a static field, not the intent, so a second start before
            // onCreate runs replaces the first value.
            this.tempParser = urlResultParser
            context.startActivity(intent)
        }

        fun start(context: Context, textContent: String){
            val intent = Intent(context, DialogServerRouterActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(ROUTER_TYPE, TYPE_TEXT);
            intent.putExtra(ROUTER_CONTENT, textContent)
            context.startActivity(intent)
        }

        fun start(context: Context, textContent: String, insecurityType: String){
            val intent = Intent(context, DialogServerRouterActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(ROUTER_TYPE, TYPE_INSECURITY);
            intent.putExtra(ROUTER_CONTENT, textContent)
            intent.putExtra(INSECURITY_TYPE, insecurityType)
            context.startActivity(intent)
        }

        fun startInstallDialog(context: Context, textContent: String) {
            val intent = Intent(context, DialogServerRouterActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(ROUTER_TYPE, TYPE_INSTALL_DIALOG)
            intent.putExtra(ROUTER_CONTENT, textContent)
            context.startActivity(intent)
        }

        /**
         * Shared by every instance and cleared at each read. The start helpers never set callback,
         * so callers assign it themselves before launching if they want results.
         */
        var tempParser: RouterData? = null
        var callback: IResultRouterCallback? = null
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // API 35 and above: the window may draw into display cutouts on all edges.
        if (Build.VERSION.SDK_INT >= 35) {
            window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
        }

        LogUtils.e(TAG, "onCreate")
        // The flag comes from onSaveInstanceState. Returning here skips isSelf, dispatch and
        // saveDialogActivity, since the earlier instance already consumed the companion data.
        if (bundle != null) {
            val needFinish = bundle.getBoolean(KEY_FINISH, false)
            LogUtils.d(TAG, "needFinish: $needFinish")
            if (needFinish) {
                ui(500){
                    finish()
                }
                return
            }
        }
        // Set before dispatch so the DialogRouter methods called below see false;
        // DialogRouterActivity sets true at the same point.
        DialogRouter.isSelf = false
        val intent = getIntent()
        handleRouterIntent(intent)
        // The catch in handleRouterIntent calls finish, which clears the registration. Registering
        // only when not finishing keeps a closed activity out of DialogRouter.
        if (!isFinishing) {
            DialogRouter.saveDialogActivity(this)
        }
    }

    private fun handleRouterIntent(intent: Intent) {
        // Locals capture the shared fields, and the fields are nulled before the try, so even a
        // throwing dispatch leaves them clear.
        val parser = tempParser
        val temp = callback
        tempParser = null
        callback = null
        try {
            val routerType = intent.getStringExtra(ROUTER_TYPE)
            LogUtils.d(TAG, "handleRouterIntent routerType=$routerType")
            when (routerType) {
                // Each cast must match the type: MultiRouterData here, UrlRouterData for the
                // permission types. Otherwise ClassCastException goes to the catch. A null parser
                // or null content means no dialog.
                TYPE_MULTI -> parser?.apply{ DialogRouter.showRoutersBottomSheetDialog(this@DialogServerRouterActivity, (parser as MultiRouterData).routers, temp) }
                TYPE_TEXT -> intent.getStringExtra(ROUTER_CONTENT)?.apply { DialogRouter.showTextBottomSheetDialog(this@DialogServerRouterActivity, this, temp) }
                TYPE_INSTALL_DIALOG -> intent.getStringExtra(ROUTER_CONTENT)?.apply { DialogRouter.tryJumpMarket(this@DialogServerRouterActivity,this, temp) }
                TYPE_PERMISSION_CAMERA ->  parser?.apply{ DialogRouter.applyPermissionDialog(this@DialogServerRouterActivity,TYPE_PERMISSION_CAMERA, parser as UrlRouterData, temp) }
                TYPE_PERMISSION_STORAGE -> parser?.apply{ DialogRouter.applyPermissionDialog(this@DialogServerRouterActivity,TYPE_PERMISSION_STORAGE, parser as UrlRouterData, temp) }
                TYPE_INSECURITY -> {
                    // Absent extras default to empty strings rather than skipping the dialog.
                    val type = intent.getStringExtra(INSECURITY_TYPE) ?: ""
                    val content = intent.getStringExtra(ROUTER_CONTENT) ?: ""
                    DialogRouter.showTextCenterSheetDialog(this@DialogServerRouterActivity, content, type, temp )
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "getExtra exception ${e.message}")
            // The error reaches the captured callback with an empty second argument before the
            // activity closes.
            temp?.onFail(e ,"")
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored unconditionally, so any recreation from saved state finishes in onCreate.
        outState.putBoolean(KEY_FINISH, true)

    }

    override fun finish() {
        // Cleared before super.finish so DialogRouter drops this activity on every finish path,
        // including the one scheduled in onCreate.
        DialogRouter.clearDialogActivity()
        super.finish()
        overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_close_slide_exit)
    }

}
