package permission

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.WeakHashMap

/**
 * The picture permission of the document editors: asked under request code 10; after a denial a
 * dialog explains it and offers the app's settings page. [PermissionCallback.onComplete] is called
 * once that dialog is gone.
 */
object PermissionHelper {
    const val REQUEST_CODE = 10

    private val dialogs = WeakHashMap<Activity, Dialog>()

    interface PermissionCallback {
        fun onComplete()
    }

    private fun permissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

    fun hasAllPermissions(activity: Activity): Boolean = permissions().all {
        ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
    }

    fun requestPermissions(activity: Activity) {
        ActivityCompat.requestPermissions(activity, permissions(), REQUEST_CODE)
    }

    /** After a denial: asks again while the system still may, else explains and offers settings. */
    fun onRequestPermissionsResult(
        activity: Activity,
        permissions: Array<out String>,
        grantResults: IntArray,
        callback: PermissionCallback
    ) {
        val mayAskAgain = permissions.indices.any {
            grantResults.getOrNull(it) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[it])
        }
        if (mayAskAgain) callback.onComplete() else showRationale(activity, callback)
    }

    fun showRationale(activity: Activity, callback: PermissionCallback) {
        if (activity.isFinishing || dialogs[activity]?.isShowing == true) return
        val dialog = AlertDialog.Builder(activity)
            .setTitle(com.coloros.ocrscanner.R.string.permission_image_title)
            .setPositiveButton(com.coloros.ocrscanner.R.string.extract_no_network_go_settings) { _, _ ->
                activity.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
                )
            }
            .setNegativeButton(com.coloros.ocrscanner.R.string.cancel, null)
            .setOnDismissListener {
                dialogs.remove(activity)
                callback.onComplete()
            }
            .create()
        dialogs[activity] = dialog
        dialog.show()
    }

    fun dismissDialog(activity: Activity) {
        dialogs.remove(activity)?.dismiss()
    }
}
