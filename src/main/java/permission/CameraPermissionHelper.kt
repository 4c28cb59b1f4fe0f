package permission

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * The camera permission recheck of the preview: once the camera has been granted and checked, a
 * later revocation asks again before the preview starts.
 */
object CameraPermissionHelper {
    private const val PREFS = "camera_permission"
    private const val KEY_CHECKED = "checked"
    private const val REQUEST_CODE = 11

    private fun granted(context: Context) =
        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    fun needsRecheck(context: Context): Boolean =
        !granted(context) && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_CHECKED, false)

    fun markChecked(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_CHECKED, true).apply()
    }

    fun createRecheckDialog(activity: Activity, onGranted: () -> Unit, onDenied: () -> Unit): Dialog =
        AlertDialog.Builder(activity)
            .setMessage(android.R.string.dialog_alert_title)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                if (granted(activity)) {
                    onGranted()
                } else {
                    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), REQUEST_CODE)
                }
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onDenied() }
            .setOnCancelListener { onDenied() }
            .create()
}
