/*
 * Checks the camera and image-reading permissions and shows a rationale dialog for the first one
 * that is missing. hasAllPermissions and requestPermissions cover the check and the system
 * request. showPermissionRationale scans requiredPermissions directly, and
 * onRequestPermissionsResult scans the denied results. Both pick a title and message by the
 * permission's index in requiredPermissions and hand them to showDialog, which keeps one dialog
 * per Activity in a weak map. The positive button opens a settings screen and then invokes the
 * callback. The negative button or Back finishes the Activity, and dismissDialog removes the
 * cached entry.
 */
package analytics.gate

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.DialogInterface.OnClickListener
import android.content.DialogInterface.OnKeyListener
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.MetaFeatureUtils
import com.oplus.scanner.common.utils.PkgUtils
import java.util.WeakHashMap
import res.ids.StringIds
import dialog.DialogBuilder

/**
 * 工具类, 用于处理权限弹窗
 */
public object PermissionDialogHelper {
    /**
     * Invoked by onDialogPositiveClick right after a settings screen is launched and the dialog is
     * dismissed; no permission check runs before the call.
     */
    public interface PermissionCallback {
        public abstract fun onPermissionGranted()
    }

    // 缓存对话框以防止重复显示
    private val dialogs: MutableMap<Activity, AlertDialog> = WeakHashMap<Activity, AlertDialog>()

    // 需要的权限
    private val requiredPermissions: Array<String> = arrayOf<String>(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_MEDIA_IMAGES,
    )

    /**
     * 检查所有权限是否已授予
     */
    @JvmStatic
    public fun hasAllPermissions(activity: Activity): Boolean {
        // Returns false at the first permission that is not granted; an empty requiredPermissions
        // array would give true.
        for (requiredPermission in requiredPermissions) {
            if (ContextCompat.checkSelfPermission(activity, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * 检查权限并显示相应的说明对话框
     */
    @JvmStatic
    public fun showPermissionRationale(activity: Activity, callback: PermissionCallback) {
        // 检查设备是否支持权限设置界面
        val canPermissionSetting: Boolean = MetaFeatureUtils.canOpenPermissionSettings(
            activity,
            "com.oplus.securitypermission", "navigateToAppPermissions"
        )

        // Only the first missing permission, in array order, gets a dialog; the return below stops
        // the scan there.
        for (requiredPermission in requiredPermissions) {
            if (ContextCompat.checkSelfPermission(activity, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                // 权限未授予，显示权限说明
                var title = ""
                var message = ""

                // The index picks the strings, so these branches depend on CAMERA being at index 0
                // and READ_MEDIA_IMAGES at index 1. Reordering the array swaps the texts shown.
                when (requiredPermissions.indexOf(requiredPermission)) {
                    0 -> { // CAMERA
                        title = activity.getString(StringIds.cameraPermissionTitle)
                        // Export builds show a different message under the same title.
                        message = if (PkgUtils.isExport(activity)) {
                            activity.getString(StringIds.cameraPermissionMessageExport)
                        } else {
                            activity.getString(StringIds.cameraPermissionMessage)
                        }
                    }

                    1 -> { // READ_MEDIA_IMAGES
                        title = activity.getString(StringIds.mediaPermissionTitle)
                        message = if (PkgUtils.isExport(activity)) {
                            activity.getString(StringIds.mediaPermissionMessageExport)
                        } else {
                            activity.getString(StringIds.mediaPermissionMessage)
                        }
                    }
                }

                // The permission name is passed only when the device's permission settings page
                // can be opened; null makes the positive button open the generic app details
                // screen.
                showDialog(
                    title,
                    message,
                    callback,
                    activity,
                    if (canPermissionSetting) requiredPermission else null
                )
                return // 只处理第一个未授予的权限
            }
        }
    }

    /**
     * 处理权限请求结果
     */
    @JvmStatic
    public fun onRequestPermissionsResult(
        activity: Activity,
        permissions: Array<String>,
        grantResults: IntArray,
        callback: PermissionCallback
    ) {
        // 检查设备是否支持权限设置界面
        val canPermissionSetting: Boolean = MetaFeatureUtils.canOpenPermissionSettings(
            activity,
            "com.oplus.securitypermission", "navigateToAppPermissions"
        )

        // i follows the position in grantResults so the matching name can be read from
        // permissions; both arrays are taken to line up index by index.
        var i = 0
        for (grantResult in grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                val permission = permissions[i]

                var title = ""
                var message = ""

                // A name not in requiredPermissions gives -1, so neither branch runs and the
                // dialog gets an empty title and message.
                when (requiredPermissions.indexOf(permission)) {
                    0 -> { // CAMERA
                        title = activity.getString(StringIds.cameraPermissionTitle)
                        message = if (PkgUtils.isExport(activity)) {
                            activity.getString(StringIds.cameraPermissionMessageExport)
                        } else {
                            activity.getString(StringIds.cameraPermissionMessage)
                        }
                    }

                    1 -> { // READ_MEDIA_IMAGES
                        title = activity.getString(StringIds.mediaPermissionTitle)
                        message = if (PkgUtils.isExport(activity)) {
                            activity.getString(StringIds.mediaPermissionMessageExport)
                        } else {
                            activity.getString(StringIds.mediaPermissionMessage)
                        }
                    }
                }

                showDialog(
                    title,
                    message,
                    callback,
                    activity,
                    if (canPermissionSetting) permission else null
                )
                // As in showPermissionRationale, only the first denied permission is handled.
                return
            }
            i++
        }
    }

    /**
     * 构建权限设置意图
     */
    private fun buildSettingsIntent(activity: Activity, permission: String?): Intent {
        val intent = Intent()
        // The flag lets the settings screen start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // With no permission, the standard app details page for this package is used. Otherwise
        // the vendor action gets a one-element permissionList and the package name as extras.
        if (permission == null) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.setData(Uri.fromParts("package", activity.packageName, null))
        } else {
            intent.setAction("oplus.intent.action.PERMISSION_APP_DETAIL")
            val permissionList: ArrayList<String> = ArrayList<String>()
            permissionList.add(permission)
            val bundle = Bundle()
            bundle.putStringArrayList("permissionList", permissionList)
            bundle.putString("packageName", activity.packageName)
            intent.putExtras(bundle)
        }

        return intent
    }

    /**
     * 发起权限请求
     */
    @JvmStatic
    public fun requestPermissions(activity: Activity) {
        // Both permissions are requested together with request code 10; Android delivers the
        // outcome to the Activity's onRequestPermissionsResult with that code.
        ActivityCompat.requestPermissions(activity, requiredPermissions, 10)
    }

    /**
     * 显示权限说明对话框
     */
    @JvmStatic
    private fun showDialog(
        title: String, message: String,
        callback: PermissionCallback, activity: Activity, permission: String?
    ) {
        // A visible dialog for this Activity blocks a second one, so repeated calls don't stack
        // dialogs.
        val dialog: Dialog? = dialogs.get(activity)
        if (dialog != null && dialog.isShowing()) {
            LogUtils2.logDebug("Permission", " permissionsDialog isShowing return")
            return
        }

        // setCancelable(false) keeps taps outside the dialog from closing it; the Back key still
        // reaches the key listener, which finishes the Activity.
        val builder: AlertDialog.Builder = DialogBuilder(activity)
        builder.setPositiveButton(StringIds.positiveButtonText,
            OnClickListener { di, i ->
                onDialogPositiveClick(activity, permission, callback, di, i)
            }).setNegativeButton(StringIds.negativeButtonText,
            OnClickListener { di, i -> onDialogNegativeClick(activity, di, i) })
            .setCancelable(false).setOnKeyListener(
                OnKeyListener { di, i, event ->
                    onDialogKeyDismiss(activity, di, i, event)
                }).setTitle(title).setMessage(message)

        val permissionsDialog = builder.create()

        // Replaces any earlier, non-showing dialog cached for this Activity, and is stored even
        // when the show below is skipped.
        dialogs.put(activity, permissionsDialog)

        // Showing a window on a finishing or destroyed Activity fails, so the show is skipped
        // then.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            permissionsDialog.show()
        }
    }

    /**
     * 处理对话框确定按钮点击事件
     */
    private fun onDialogPositiveClick(
        activity: Activity,
        permission: String?,
        callback: PermissionCallback,
        di: DialogInterface?,
        i: Int
    ) {
        // A SecurityException from the vendor screen is retried with the generic app details
        // intent. If the generic intent was the one that failed, the exception is swallowed and
        // nothing opens.
        try {
            activity.startActivity(this.buildSettingsIntent(activity, permission))
        } catch (se: SecurityException) {
            if (permission != null) {
                // 权限跳转失败，转为跳转应用详情设置界面
                activity.startActivity(this.buildSettingsIntent(activity, null))
            }
        }

        // The callback runs after dismissal whether or not a settings screen actually opened.
        di!!.dismiss()
        callback.onPermissionGranted()
    }

    /**
     * 处理对话框取消按钮点击事件
     */
    private fun onDialogNegativeClick(
        activity: Activity,
        di: DialogInterface?,
        i: Int
    ) {
        // Declining dismisses the dialog and finishes the Activity.
        di!!.dismiss()
        activity.finish()
    }

    /**
     * 处理对话框按键事件
     */
    private fun onDialogKeyDismiss(
        activity: Activity,
        dialog: DialogInterface?, keyCode: Int, event: KeyEvent
    ): Boolean {
        // Only the Back key's down event acts, so the matching up event doesn't finish the
        // Activity a second time. Returning false leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            dialog!!.dismiss()
            activity.finish()
        }
        return false
    }

    /**
     * 销毁对话框
     */
    public fun dismissDialog(activity: Activity) {
        // Removing the entry drops the Activity reference even when the dialog is not dismissed
        // below.
        val permissionsDialog: AppCompatDialog? = dialogs.remove(activity)
        if (permissionsDialog != null) {
            // For a finishing or destroyed Activity, the dialog is left alone and only a warning
            // is logged.
            if (!activity.isFinishing && !activity.isDestroyed) {
                permissionsDialog.dismiss()
            } else {
                LogUtils2.logWarn("Permission", "activity isFinishing not dismiss")
            }
        }
    }
}
