/*
 * Decides whether another package holds the camera or the media-image read permission. It reads
 * that package's requested-permission list and the flags array that runs parallel to it, then
 * compares the flag at the matching index with fixed constants. Any lookup failure is logged and
 * reported as not granted.
 */
package com.oplus.scanengine.common.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

object PermissionUtils {

    private const val TAG = "PermissionUtils"

    private const val NOT_GRANT = 0
    /**
     * Flag values are compared by exact equality, not as bit masks, so a flag holding any other
     * combination counts as not granted.
     */
    private const val ANDROID_GRANT = 3
    private const val ANDROID_14_GRANT = 7
    private const val WRITE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE
    private const val READ_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE
    private const val READ_MEDIA_PERMISSION = Manifest.permission.READ_MEDIA_IMAGES


    fun checkCameraPermission(context: Context, packageName: String): Boolean {
        try {
            val packageManager = context.packageManager
            val permissions: Array<String>? =
                packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
            val permissionsGrants: IntArray? =
                packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissionsFlags

            // A permission that is not requested, or a null array, gives index -1 and a false
            // result. A package that is not found throws, which the catch turns into false.
            val cameraPermissionIndex: Int = permissions?.indexOf(Manifest.permission.CAMERA) ?: -1
            if (cameraPermissionIndex >= 0 && permissionsGrants != null
                && permissionsGrants[cameraPermissionIndex] == ANDROID_GRANT) {
                return true
            }

        } catch (e: Exception) {
            LogUtils.d(TAG, "checkCameraPermission error :${e.message} ")
        }
        return false
    }

    fun checkStoragePermission(context: Context, packageName: String): Boolean {
        try {
            val packageManager = context.packageManager
            val permissions: Array<String>? =
                packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
            val permissionsGrants: IntArray? =
                packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissionsFlags

            // Only READ_MEDIA_IMAGES decides the result. A grant is accepted when its flag equals
            // ANDROID_GRANT or ANDROID_14_GRANT, and an absent entry falls back to NOT_GRANT.
            val mediaPermissionIndex: Int = permissions?.indexOf(READ_MEDIA_PERMISSION) ?: -1

            val mediaGrant = if (mediaPermissionIndex >= 0 && permissionsGrants != null) {
                permissionsGrants[mediaPermissionIndex]
            } else {
                NOT_GRANT
            }

            if (mediaGrant == ANDROID_GRANT || mediaGrant == ANDROID_14_GRANT) {
                return true
            }

            LogUtils.d(TAG, "writeGrant:$NOT_GRANT; readGrant:$NOT_GRANT; mediaGrant:$mediaGrant")

        } catch (e: Exception) {
            LogUtils.d(TAG, "checkExternalStoragePermission error :${e.message} ")
        }
        return false
    }

}
