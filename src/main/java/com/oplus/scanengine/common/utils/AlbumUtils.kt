/*
 * Finds the newest image in two MediaStore buckets, the camera folder and a screenshots folder,
 * and resolves an image content URI to its file path. Bucket ids are worked out once, when the
 * object initializes, by hashing each folder path, and are matched against MediaStore's BUCKET_ID
 * column. getLatestPhoto queries each bucket newest-first and reads the first row of each. It
 * closes both cursors and returns the pair with the larger modification time. getPicPath uses the
 * same two-column projection on any URI and returns an empty string when nothing can be read.
 */
package com.oplus.scanengine.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.util.Locale

object AlbumUtils {

    /**
     * Absolute camera folder path on primary external storage, read once when the object
     * initializes.
     */
    private val CAMERA_IMAGE_BUCKET_NAME: String =
        Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera"


    /**
     * Fixed at initialization by getScreenshotsPath: the DCIM folder if it exists at that moment,
     * otherwise the Pictures folder.
     */
    private val SCREENSHOTS_IMAGE_BUCKET_NAME: String = getScreenshotsPath()


    /**
     * Object properties initialize in source order, so the two bucket ids must stay below the path
     * fields they hash.
     */
    private val CAMERA_IMAGE_BUCKET_ID: String = getBucketId(CAMERA_IMAGE_BUCKET_NAME)

    private val SCREENSHOTS_IMAGE_BUCKET_ID: String = getBucketId(SCREENSHOTS_IMAGE_BUCKET_NAME)


    /**
     * Both getLatestPhoto queries and getPicPath read through this projection, so getPicPath
     * depends on it keeping the DATA column.
     */
    private val projection = arrayOf(
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.DATE_MODIFIED
    )

    /**
     * The id is the decimal String of the lowercased path's Int hashCode, so it can be negative,
     * for example starting with "-". A query matches only rows whose BUCKET_ID was derived in the
     * same way.
     */
    private fun getBucketId(path: String): String {
        return path.lowercase(Locale.getDefault()).hashCode().toString()
    }

    @JvmStatic
    @SuppressLint("Range")
    fun getLatestPhoto(context: Context?): Pair<Long, String>? {
        // A null context makes the ?. chain yield a null cursor, so that bucket contributes
        // nothing. DATE_MODIFIED DESC puts the bucket's newest row first.
        val cameraRet = context?.contentResolver?.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            MediaStore.Images.Media.BUCKET_ID + " = ?",
            arrayOf(CAMERA_IMAGE_BUCKET_ID),
            MediaStore.Images.Media.DATE_MODIFIED + " DESC"
        )

        var cameraPair: Pair<Long, String>? = null
        // Only the first row is read, and an empty bucket leaves cameraPair null.
        cameraRet?.let {
            if (cameraRet.moveToFirst()) {
                val time =
                    cameraRet.getLong(cameraRet.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))
                val path =
                    cameraRet.getString(cameraRet.getColumnIndex(MediaStore.Images.Media.DATA))
                cameraPair = Pair(first = time, second = path)
            }
            if (!cameraRet.isClosed) {
                cameraRet.close()
            }
        }

        // This query matches the camera query except for the bucket id.
        val screenshotsRet = context?.contentResolver?.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            MediaStore.Images.Media.BUCKET_ID + " = ?",
            arrayOf(SCREENSHOTS_IMAGE_BUCKET_ID),
            MediaStore.Images.Media.DATE_MODIFIED + " DESC"
        )

        var screenshotsPair: Pair<Long, String>? = null
        screenshotsRet?.let {
            if (screenshotsRet.moveToFirst()) {
                val time =
                    screenshotsRet.getLong(
                        screenshotsRet.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)
                    )
                val path =
                    screenshotsRet.getString(
                        screenshotsRet.getColumnIndex(MediaStore.Images.Media.DATA)
                    )
                screenshotsPair = Pair(first = time, second = path)
            }
            if (!screenshotsRet.isClosed) {
                screenshotsRet.close()
            }
        }

        // A strict comparison means equal times go to the screenshot. For example, camera 1700 and
        // screenshot 1700 return the screenshot, while camera 1701 returns the camera pair.
        if (cameraPair == null) {
            if (screenshotsPair == null) {
                return null
            } else {
                return screenshotsPair
            }
        } else {
            if (screenshotsPair == null) {
                return cameraPair
            } else {
                return if (cameraPair!!.first > screenshotsPair!!.first) {
                    cameraPair
                } else {
                    screenshotsPair
                }
            }
        }


    }

    /**
     * Returns DATA from the first row for uri, or an empty string when there is no cursor, no row,
     * no DATA column or a null value. The finally block closes the cursor even if reading throws.
     */
    @JvmStatic
    @SuppressLint("Range")
    fun getPicPath(context: Context, uri: Uri): String {
        var ret = ""
        val cursor = context.contentResolver.query(
            uri, projection, null, null, null
        )

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    if (index >= 0) {
                        ret = cursor.getString(index) ?: ""
                    }
                }
            } finally {
                if (!cursor.isClosed) {
                    cursor.close()
                }
            }
        }

        return ret
    }

    /**
     * Runs only once, through SCREENSHOTS_IMAGE_BUCKET_NAME's initializer. The Pictures path is
     * returned without checking that it exists.
     */
    private fun getScreenshotsPath(): String {

        val dcmPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Screenshots"
        val dcmFile = File(dcmPath)
        return if (dcmFile.exists()) {
            dcmPath
        } else {
            return Environment.getExternalStorageDirectory().toString() + "/Pictures/Screenshots"

        }
    }

}
