@file:JvmName("AppConfigKt")

package com.oplus.scanengine.router.utils

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log

/**
 * Safe on null and on already recycled bitmaps. Errors are logged, not thrown.
 */
fun Bitmap?.recycleBitmap() {
    runCatching {
        this?.takeIf {
            !it.isRecycled
        }?.run {
            recycle()
        }
    }.onFailure {
        Log.d("scanEngine", "recycle bitmap error:$it")
    }
}

/**
 * Returns the package of the first default-matching ACTION_VIEW activity, or "" when none
 * resolves.
 */
fun PackageManager.resolvePackageNameForUri(uri: Uri): String {
    val viewIntent = Intent(Intent.ACTION_VIEW).apply {
        data = uri
    }
    val resolveInfoList =
        queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY)
    if (resolveInfoList.isNotEmpty()) {
        val browserName = resolveInfoList[0].activityInfo.packageName
        return browserName
    }
    return ""
}

@JvmName("resolvePackageName")
fun resolvePackageNameForUri(packageManager: PackageManager, uri: Uri): String =
    packageManager.resolvePackageNameForUri(uri)
