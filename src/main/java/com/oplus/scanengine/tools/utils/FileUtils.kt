/*
 * Saves a bitmap as a white-padded JPEG at Pictures/ScanEngine/temp.jpg and later checks whether
 * that file is still the newest image in MediaStore with unchanged content. saveBitmap2Local
 * checks permission, clears the folder, pads the image through bg2WhiteBitmap, writes the JPEG,
 * stores its MD5 in a companion field and sends a media-scan broadcast. checkFileMD5 compares the
 * newest MediaStore image path with the target path and recomputes the MD5, so it can succeed only
 * after a successful save in the same process. The stored digest and a start timestamp are
 * companion state that all callers share.
 */
package com.oplus.scanengine.tools.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest

class FileUtils {
    companion object {
        private const val TAG = "FileUtils"
        /**
         * Read buffer size in bytes (8 KiB) that getMd5 uses while hashing.
         */
        private const val SIZE = 8 * 1024
        /**
         * Hex MD5 of the last JPEG that was saved. It stays empty until a save succeeds, and
         * checkFileMD5 treats an empty value as a failed match.
         */
        private var fileMD5 = ""
        private const val PIC_NAME = "temp.jpg"
        private const val PIC_FOLDER_NAME = "ScanEngine"
        /**
         * Set at the start of saveBitmap2Local. Each "step" log prints the milliseconds elapsed
         * since this time.
         */
        private var currentDate = 0L

        private fun makeDir(dir: File) {
            if (!dir.exists()) {
                dir.mkdirs()
            }
        }

        /**
         * Creates Pictures and its ScanEngine subfolder when either is missing. Every read, write
         * and delete of temp.jpg goes through this folder.
         */
        private fun buildTempPicFolder(): File {
            val rootFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            makeDir(rootFolder)
            val folder = File(rootFolder, PIC_FOLDER_NAME)
            makeDir(folder)
            return folder
        }

        /**
         * Below API 33 both legacy storage permissions are required, and from 33 on only
         * READ_MEDIA_IMAGES. The first missing permission is logged and makes the result false.
         */
        private fun checkPermissionGranted(context: Context): Boolean {
            val permissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            } else {
                arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES
                )
            }
            for (permission in permissions) {
                if ((context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                    && Manifest.permission.READ_PHONE_STATE != permission
                ) {
                    LogUtils.d(TAG, "checkRuntimePermissionEnable fail permission:$permission")
                    return false
                }
            }
            return true
        }

        /**
         * Files are deleted before the folder because File.delete does not remove a non-empty
         * directory.
         */
        fun deleteAllTempPic(context: Context) {
            if (!checkPermissionGranted(context)) {
                LogUtils.d(TAG, "deleteAllTempPic: no permission, return")
                return
            }
            val folder = buildTempPicFolder()
            val files = folder.listFiles()
            for (i in files.indices) {
                files[i].delete()
            }
            folder.delete()
            LogUtils.d(TAG, "deleteAllTempPic: success")
        }

        private fun saveMd5() {
            LogUtils.d(TAG, "accessibility ,step 2 save md5," + (System.currentTimeMillis() - currentDate))
            fileMD5 = getMd5()
            LogUtils.d(TAG, "getMd5:$fileMD5")
            LogUtils.d(TAG, "accessibility ,step 3 saved md5," + (System.currentTimeMillis() - currentDate))
        }

        /**
         * Returns true only when the newest MediaStore image is exactly targetPath and a stored
         * non-empty digest equals the file's current MD5. For example, if another picture has a
         * later modification date than temp.jpg, the paths differ and the result is false even
         * though the digests match.
         */
        fun checkFileMD5(context: Context?): Boolean {
            if (context == null) {
                LogUtils.e(TAG, "context is null")
                return false
            }
            LogUtils.d(TAG, "accessibility ,step 4 checkFileMD5," + (System.currentTimeMillis() - currentDate))
            val path = firstInAllPicture(context.applicationContext)
            val targetPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .toString() + "/" + PIC_FOLDER_NAME + "/" + PIC_NAME
            LogUtils.d(TAG, "path = $path, targetPath = $targetPath")
            LogUtils.d(TAG, "accessibility ,step 5 firstInAllPicture," + (System.currentTimeMillis() - currentDate))
            val md5 = getMd5()
            LogUtils.d(TAG, "accessibility ,step 6 get Md5 ," + (System.currentTimeMillis() - currentDate))
            LogUtils.d(TAG, "fileMD5 = $fileMD5, md5 = $md5")
            if ((targetPath == path) && (fileMD5 != "") && (fileMD5 == md5)) {
                LogUtils.d(
                    TAG, "accessibility ,step 7 checkFileMD5 successful," + (System.currentTimeMillis() - currentDate)
                )
                return true;
            }
            return false
        }

        /**
         * Hashes temp.jpg in SIZE-byte chunks and returns the result as base-16 text, or "" on any
         * exception. BigInteger(1, bytes) drops leading zero digits, so the text can be shorter
         * than 32 characters. Saved and fresh digests both come from this method, so they stay
         * comparable.
         */
        private fun getMd5(): String {
            try {
                var s: String
                val digest = ByteArray(SIZE)
                val MD5 = MessageDigest.getInstance("MD5")
                val f = File(buildTempPicFolder(), PIC_NAME)
                val fis = FileInputStream(f)
                var len = fis.read(digest)
                while (len != -1) {
                    MD5.update(digest, 0, len)
                    len = fis.read(digest)
                }
                fis.close()
                val bytes = MD5.digest()
                val bigInt = BigInteger(1, bytes)
                s = bigInt.toString(16)
                return s
            } catch (e: Exception) {
                LogUtils.e(TAG, "getMd5 error!! " + e.message)
                return ""
            }
        }


        /**
         * Sorts external images by DATE_MODIFIED descending and returns the DATA path of the first
         * row. Returns "" when there is no cursor, no row or an exception.
         */
        @SuppressLint("Range")
        fun firstInAllPicture(context: Context): String {
            var path = ""
            try {
                val resolver: ContentResolver = context.applicationContext.contentResolver
                val cursor: Cursor? = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null,
                    null,
                    null,
                    MediaStore.Images.Media.DATE_MODIFIED + " desc"
                )
                if (cursor == null) {
                    return ""
                }
                try {
                    if (!cursor.moveToNext()) {
                        return path
                    }
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                } finally {
                    // Closing in finally also releases the cursor on the early return for an empty
                    // result.
                    cursor.close()
                }
                LogUtils.d(TAG, "GetImagesPath: path = $path")
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.e(TAG, "GetImagesPath error = $e")
            }
            return path
        }

        /**
         * Returns false without permission and otherwise returns whether JPEG compression
         * succeeded. Errors creating or opening the file propagate as IOException.
         */
        @Throws(IOException::class)
        fun saveBitmap2Local(context: Context, bitmap: Bitmap): Boolean {
            if (!checkPermissionGranted(context)) {
                LogUtils.d(TAG, "saveBitmap2Local: no permission, return")
                return false
            }
            currentDate = System.currentTimeMillis()
            LogUtils.d(TAG, "accessibility ,step 1 start save pic," + (System.currentTimeMillis() - currentDate))
            // Removes any earlier temp.jpg. buildTempPicFolder on the next line recreates the
            // deleted folder.
            deleteAllTempPic(context)
            val tempPicFile = File(buildTempPicFolder(), PIC_NAME)
            if (!tempPicFile.exists()) {
                tempPicFile.createNewFile()
            }
            val fos = FileOutputStream(tempPicFile)
            try {
                var newBitmap = bg2WhiteBitmap(bitmap)
                LogUtils.d(TAG, "newBitmap: " + newBitmap.width + ", " + newBitmap.height)
                val ret = newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                LogUtils.d(TAG, "fos compress, ret = $ret")
                if (ret) {
                    // The stream is flushed and closed before saveMd5 so that the hash covers the
                    // complete file.
                    fos.flush()
                    fos.close()
                    saveMd5()
                    LogUtils.d(TAG, "saveBitmap2Local: success")
                }
                recycleBitmap(newBitmap)
                // The broadcast lets MediaStore index the file, and firstInAllPicture looks up the
                // newest image there. It is sent even when compression fails.
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(tempPicFile)))
                return ret
            } finally {
                fos.close()
            }
        }

        /**
         * 如果是长截图, 图片的大小是一个长条的类型，识别效果很差。因此需要将图片加白
         */
        fun bg2WhiteBitmap(bitmap: Bitmap): Bitmap {
            val width: Int = bitmap.width
            val height: Int = bitmap.height
            val maxPercent = 1.2
            val minPercent = 0.8
            // r is height/width. From 0.8 to 1.2 the output is a square with side
            // longSide + shortSide/3.
            // Otherwise each side grows by shortSide/3. Example: 1080x2400 gives r≈2.22 and
            // plusLen 360, so the output is 1440x2760 with the source drawn at (180,180).
            val r = height * 1F / width * 1F
            val len = if (bitmap.width < bitmap.height) bitmap.width else bitmap.height
            val plusLen = len / 3
            var bmWidth = maxOf(width, height) + plusLen
            var bmHeight = maxOf(width, height) + plusLen
            if (r < minPercent || r > maxPercent) {
                bmWidth = width + plusLen
                bmHeight = height + plusLen
            }
            val outBitmap = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(outBitmap)
            val paint = Paint()
            paint.isAntiAlias = true
            // The canvas starts fully transparent, so the margins have alpha 0 until the final
            // fill.
            canvas.drawARGB(0, 0, 0, 0)
            paint.color = Color.WHITE
            // The left offset uses integer division and the top offset uses float division. For a
            // 1000x1100 source, r≈1.1, plusLen is 333 and the output is 1433x1433 with the source
            // at (166, 166.5), so the right and bottom margins are wider.
            canvas.drawBitmap(
                bitmap,
                (plusLen / 2).toFloat(),
                plusLen / 2.0.toFloat(),
                paint
            )
            // DST_ATOP keeps the drawn pixels and fills transparent areas with the white paint, so
            // the full-canvas rect turns only the margins white.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
            canvas.drawRect(0f, 0f, bmWidth.toFloat(), bmHeight.toFloat(), paint)
            recycleBitmap(bitmap)
            return outBitmap
        }
    }
}
