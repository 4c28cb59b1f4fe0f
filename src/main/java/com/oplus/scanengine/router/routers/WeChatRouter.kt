/*
 * Routes a scan result to WeChat, optionally behind a confirm dialog. route shows the dialog only
 * for an Activity context, when the entity has no image byte array and the show_wechat_again
 * preference is still true; otherwise it goes straight to saveQRImageAndRoute. Confirming can turn
 * the preference off; saveQRImageAndRoute then stores the bitmap in the gallery when needed and
 * calls toWechat, which hands off to WeChatRouterAcc or WeChatRouterTwice. The wechatConfirmDialog
 * field is the state that route and the button handlers share, and route uses it to drop a second
 * call while a dialog is still showing.
 */
package com.oplus.scanengine.router.routers

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.checkbox.COUICheckBox
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.ResourceIds
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.data.UrlRouterData
import com.oplus.scanengine.router.ui.DialogRouterActivity
import com.oplus.scanengine.router.utils.FilesUtils
import com.oplus.scanengine.router.utils.PrefUtil
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dialog.DialogBuilder

/**
 * 跳转微信
 */
class WeChatRouter : IRouter<RouterData> {

    /**
     * Clears the field only when the dialog is showing; a dialog that has already closed stays
     * referenced, which route tolerates because it checks isShowing.
     */
    private fun dismissWechatConfirmDialog() {
        wechatConfirmDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                wechatConfirmDialog = null
            }
        }
    }

    /**
     * A bitmap with no byte array is first saved to the gallery on an IO thread, then the toast
     * and route run on the main thread. If the save yields no uri, toWechat does not run and the
     * callback reports a failure.
     */
    private fun saveQRImageAndRoute(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        // Only a bitmap without a byte array needs saving; any other entity, including one with no
        // bitmap, routes at once.
        if (entity.displayBitmap != null && entity.imgByteArray == null) {
            // Save the bitmap off the main thread, then continue on the main thread
            CoroutineScope(Dispatchers.IO).launch {
                // The name has one-second resolution, so two saves within the same second get the
                // same base name.
                val name = "translate_pic_" + SimpleDateFormat("yyyyMMddHHmmss").format(Date())
                val uri = FilesUtils.saveBitmapToGallery(
                    context,
                    entity.displayBitmap,
                    name
                )
                withContext(Dispatchers.Main) {
                    uri?.let {
                        LogUtils.d(TAG, "saveQRImageAndRoute show toast context : $context")
                        Toast.makeText(context, ResourceIds.string.go_to_wechat_to_scan_toast, Toast.LENGTH_LONG).show()
                        toWechat(context, entity, callback)
                    } ?: run {
                        LogUtils.d(TAG, "saveQRImageAndRoute saveBitmapToGallery returned no uri")
                        callback?.onFail(Exception("saveBitmapToGallery failed"), "")
                    }
                }
            }
        } else {
            LogUtils.d(TAG, "saveQRImageAndRoute displayBitmap is null, just to toWechat")
            toWechat(context, entity, callback)
        }
    }

    private fun showWechatDownload(context: Context, entity: RouterData): Boolean {
        // The preference defaults to true, so the dialog keeps showing until the user confirms
        // once with the checkbox ticked.
        return entity.imgByteArray == null && PrefUtil.getValue(context, "show_wechat_again", true)
    }

    internal fun toWechat(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        // Only a UrlRouterData that passes isOpenAccessibility goes to WeChatRouterAcc; every
        // other entity falls through to WeChatRouterTwice.
        if(entity is UrlRouterData) {
            if(isOpenAccessibility(entity)) {
                LogUtils.d(TAG,"WeChatRouterAcc")
                return WeChatRouterAcc().route(context, entity, callback)
            }
        }
        LogUtils.d(TAG,"WeChatRouterTwice default")
        WeChatRouterTwice().route(context, entity, callback)
    }

    override fun route(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        // The confirm dialog needs a window: a bound service's route has none and goes on at once.
        if (context is Activity && showWechatDownload(context, entity)) {
            // A second call while the dialog is up returns without touching its callback, so only
            // the first call's callback is ever answered.
            wechatConfirmDialog?.let { dialog ->
                if (dialog.isShowing) {
                    return
                }
            }
            wechatConfirmDialog = DialogBuilder(context).apply {
                setCancelable(true)
                val view = LayoutInflater.from(context).inflate(ResourceIds.layout.dialog_wechat_confirm, null)
                // Both views must exist in the inflated layout, or the !! throws.
                val layWidthAlways = view.findViewById<LinearLayout>(ResourceIds.id.never_show)!!
                val confirmCheckBox = view.findViewById<COUICheckBox>(ResourceIds.id.dismiss_checkbox)!!
                this.setView(view)
                // Tapping anywhere on the row flips the checkbox, not only a tap on the box
                // itself.
                layWidthAlways.setOnClickListener {
                    confirmCheckBox?.isChecked = !confirmCheckBox.isChecked
                }
                this.setPositiveButton(ResourceIds.string.go_to_wechat_to_scan_go) { _, _ ->
                    if (confirmCheckBox.isChecked) {
                        PrefUtil.setValue(context, "show_wechat_again", false)
                    }
                    LogUtils.d(TAG, "route wechatConfirmDialog positive : ${confirmCheckBox.isChecked}")
                    dismissWechatConfirmDialog()
                    saveQRImageAndRoute(context, entity, callback)
                }
                this.setNegativeButton(ResourceIds.string.cancel) { _, _ ->
                    LogUtils.d(TAG, "route wechatConfirmDialog negative : ${confirmCheckBox.isChecked}")
                    dismissWechatConfirmDialog()
                    callback?.onFail(Exception("showRoutersBottomSheetDialog cancel"), "")
                }
                // Runs on every close, including after the positive button, so a
                // DialogRouterActivity host finishes once the dialog goes away. The isFinishing
                // check stops a second close path from finishing it again.
                this.setOnDismissListener {
                    if (context is Activity) {
                        if (!context.isFinishing) {
                            if (context is DialogRouterActivity) {
                                context.finish()
                            }
                        }
                    }
                }
                // A back press or a touch outside the dialog (it is cancelable) reports a failure,
                // like the negative button does.
                setOnCancelListener {
                    if (context is Activity) {
                        if (!context.isFinishing) {
                            if (context is DialogRouterActivity) {
                                context.finish()
                            }
                        }
                    }
                    callback?.onFail(Exception("showRoutersBottomSheetDialog cancel"), "")
                }
            }.show()
        } else {
            LogUtils.d(TAG, "route")
            saveQRImageAndRoute(context, entity, callback)
        }
    }

    /**
     * Non-null does not mean showing: the field is cleared only through
     * dismissWechatConfirmDialog, and only while the dialog is visible.
     */
    private var wechatConfirmDialog: AlertDialog? = null

    companion object {
        const val TAG = "WeChatRouter"

        const val NO_NEED_TASK_REMOVE = "EmptyBridgeActivity"

        const val APP_PKG_NAME = "com.tencent.mm"

        /**
         * True only when urlInfo.type is 2 and wxRouteType is -1. For example, type 2 with route
         * type 0 returns false and logs both values.
         */
        fun isOpenAccessibility(entity: UrlRouterData): Boolean {
            val openType = entity.urlInfo.type
            val routerType = entity.wxRouteType
            return if(openType == 2 && routerType == -1) true else{
                LogUtils.d(TAG,"accessibility is closed , openType=$openType , routerType=$routerType")
                false
            }
        }
    }
}
