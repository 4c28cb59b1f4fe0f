/*
 * Saves a bitmap or an NV21 byte image as a JPEG in a ScanEngine folder under the public Pictures
 * directory, after padding it with a white margin. It later checks that this file is the newest
 * image in MediaStore and still has the same MD5. All state lives in the companion: each save
 * overwrites PIC_NAME, currentDate and fileMD5, and getMd5, checkFileMD5 and getFilePath read them
 * back. A save must therefore run before checkFileMD5 or getFilePath, or they use "temp.jpg" and
 * the initial MD5. deleteAllTempPic removes the folder and its direct children.
 */
package com.oplus.scanengine.common.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.YuvImage
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.oplus.scanengine.common.data.ByteArrayEntity
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.math.BigInteger
import java.security.MessageDigest

class FileUtils {

    companion object {
        private const val TAG = "FileUtils"
        /**
         * Name of the last saved file inside the ScanEngine folder; each save call overwrites it
         * and the latest call wins for getMd5, checkFileMD5 and getFilePath.
         */
        private var PIC_NAME = "temp.jpg"
        /**
         * Start time of the latest save, used only as the base for the elapsed-millisecond numbers
         * in the step logs.
         */
        private var currentDate = 0L
        /**
         * MD5 hex of the file as written by the last successful save; checkFileMD5 compares a
         * fresh hash against it.
         */
        private var fileMD5 = ""
        private const val PIC_FOLDER_NAME = "ScanEngine"
        /**
         * Read buffer size in bytes used when hashing the saved file.
         */
        private const val SIZE = 8192

        /**
         * The package name plus "_temp" is the base name, so the file becomes
         * "<package>_temp.jpg".
         */
        fun saveBitmapLocal(context: Context, bitmap: Bitmap): Boolean {
            return saveBitmapLocal(context, bitmap, "${context.packageName}_temp")
        }

        fun saveByteArrayLocal(context: Context, imgEntity: ByteArrayEntity): Boolean {
            return saveByteArrayLocal(context, imgEntity, "${context.packageName}_temp")
        }

        /**
         * Returns false without writing when READ_MEDIA_IMAGES is not granted. Otherwise it writes
         * the padded copy from bg2WhiteBitmap as a JPEG at quality 100, and stores the MD5 only
         * when compress reports success. Both the padded copy and, inside bg2WhiteBitmap, the
         * given bitmap are handed to BitmapUtil.recycleBitmap. Any exception yields false.
         */
        fun saveBitmapLocal(context: Context, bitmap: Bitmap, pathName: String): Boolean {
            if (!checkPermissionGranted(context)) {
                LogUtils.d(TAG, "saveBitmapLocal: no permission, return")
                LogUtils.d(TAG, "saveBitmapLocal: end")
                return false
            }
            var fos: FileOutputStream? = null
            try {
                currentDate = System.currentTimeMillis()
                LogUtils.d(
                    TAG,
                    "accessibility ,step 1 start save pic," + (System.currentTimeMillis() - currentDate)
                )
                // Kept in the shared field so getMd5 and checkFileMD5 later hash and locate this
                // same file.
                PIC_NAME = "$pathName.jpg"
                val file = File(buildTempPicFolder(), PIC_NAME)
                // A failed createNewFile is only logged; FileOutputStream below still opens the
                // path and throws if it cannot.
                if (!file.exists()) {
                    if (file.createNewFile()) {
                        LogUtils.d(TAG, "accessibility temp createNewFile successed")
                    } else {
                        LogUtils.d(TAG, "accessibility temp createNewFile failed")
                    }
                }
                fos = FileOutputStream(file)
                val newBitmap = bg2WhiteBitmap(bitmap)
                LogUtils.d(TAG, "newBitmap: ${newBitmap.width}, ${newBitmap.height}")
                val ret = newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                if (ret) {
                    saveMd5()
                    LogUtils.d(TAG, "saveBitmapLocal: success")
                }
                BitmapUtil.recycleBitmap(newBitmap)
                // The broadcast runs even when compress returned false, asking the media scanner
                // to index the file so it can appear in MediaStore for firstInAllPicture.
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
                return ret
            } catch (e: Exception) {
                LogUtils.e(TAG, "saveBitmapLocal error = ${e.message}")
                return false
            } finally {
                // fos stays null if the folder or file step threw, so the ?. calls skip flush and
                // close.
                fos?.flush()
                fos?.close()
                LogUtils.d(TAG, "saveBitmapLocal: end")
            }
        }

        /**
         * 将imgEntity保存为jpg文件
         */
        fun saveByteArrayLocal(
            context: Context,
            imgEntity: ByteArrayEntity,
            fileName: String
        ): Boolean {
            // Same permission gate, naming, MD5 and broadcast flow as saveBitmapLocal; only the
            // encoding differs, going from raw NV21 bytes through widening and rotation.
            if (!checkPermissionGranted(context)) {
                LogUtils.d(TAG, "saveByteArrayLocal: no permission, return")
                LogUtils.d(TAG, "saveByteArrayLocal end!!!")
                return false
            }
            var fos: FileOutputStream? = null
            return try {
                currentDate = System.currentTimeMillis()
                LogUtils.d(
                    TAG,
                    "accessibility ,step 1 start save pic," + (System.currentTimeMillis() - currentDate)
                )
                PIC_NAME = "$fileName.jpg"
                val file = File(buildTempPicFolder(), PIC_NAME)
                if (!file.exists()) {
                    if (file.createNewFile()) {
                        LogUtils.d(TAG, "accessibility temp createNewFile successed")
                    } else {
                        LogUtils.d(TAG, "accessibility temp createNewFile failed")
                    }
                }
                fos = FileOutputStream(file)
                //支持动态加白边的效果
                val width = imgEntity.width
                val height = imgEntity.height
                val ratio = height * 1.0f / width
                val min = if (width < height) width else height
                val margin = min / 3
                // widenSize is passed to ByteArrayUtil.widenByteArray for both arguments. For a
                // near-square frame it is min + min/3 - width: for 500x480, min is 480, margin 160
                // and widenSize 140; for 480x500 it is 160.
                var widenSize = min + margin - width
                //宽高比是否超出 0.8~1.2
                val flag = (ratio < 0.8) || (ratio > 1.2)
                // Outside the 0.8 to 1.2 ratio the amount is just the margin: for 640x480 the
                // ratio is 0.75, margin 160, widenSize 160.
                if (flag) {
                    widenSize = margin
                }
                var newImgEntity = ByteArrayUtil.widenByteArray(imgEntity, widenSize, widenSize)
                val rawBytes = newImgEntity.byteArray
                // The widened bytes are rotated by 90 degrees, and the YuvImage below reads them
                // as NV21 with newImgEntity's width and height.
                val rotatedBytes = ByteArrayUtil.rotationByteArray90(
                    rawBytes,
                    newImgEntity.width,
                    newImgEntity.height
                )
                val image = YuvImage(
                    rotatedBytes,
                    ImageFormat.NV21,
                    newImgEntity.width,
                    newImgEntity.height,
                    null
                )
                // The whole frame is compressed as a JPEG at quality 100 into the file; this
                // result decides whether the MD5 is stored and what the method returns.
                val ret = image.compressToJpeg(
                    Rect(0, 0, newImgEntity.width, newImgEntity.height),
                    100,
                    fos
                )
                if (ret) {
                    saveMd5()
                    LogUtils.d(TAG, "saveByteArrayLocal: success")
                }
                context.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file)
                    )
                )

                ret
            } catch (e: Exception) {
                LogUtils.e(TAG, "saveByteArrayLocal error = ${e.message}")
                false
            } finally {
                fos?.flush()
                fos?.close()
                LogUtils.d(TAG, "saveByteArrayLocal end!!!")
            }
        }

        /**
         * Resolves Pictures/ScanEngine on external storage and creates both levels if missing; if
         * the platform returns null, the !! throws, and the save methods' catch turns that into
         * false.
         */
        private fun buildTempPicFolder(): File {
            val picDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)!!
            makeDir(picDir)
            //创建文件夹来保存临时图片
            val localDir = File(picDir, PIC_FOLDER_NAME)
            makeDir(localDir)
            return localDir
        }

        /**
         * Returns true only when every listed permission is granted; the list holds
         * READ_MEDIA_IMAGES alone, checked by the save and delete paths but not by checkFileMD5.
         */
        private fun checkPermissionGranted(context: Context): Boolean {
            val permissions = arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES
            )
            for (permission in permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
            return true
        }

        /**
         * Streams the file named by PIC_NAME through MD5 in SIZE-byte chunks and returns the
         * digest as lowercase hex via BigInteger, which drops leading zeros, so the string can be
         * shorter than 32 characters. Both sides of the checkFileMD5 comparison use this same
         * form. Any error, such as a missing file, is logged and gives an empty string.
         */
        private fun getMd5(): String {
            return try {
                val buffer = ByteArray(SIZE)
                var len: Int
                val digest = MessageDigest.getInstance("MD5")
                val file = File(buildTempPicFolder(), PIC_NAME)
                val fis = FileInputStream(file)
                len = fis.read(buffer)
                while (len != -1) {
                    digest.update(buffer, 0, len)
                    len = fis.read(buffer)
                }
                fis.close()
                val bigInt = BigInteger(1, digest.digest())
                bigInt.toString(16)
            } catch (e: Exception) {
                LogUtils.e(TAG, "getMd5 error!! ${e.message}")
                ""
            }
        }

        /**
         * The mkdirs result is only used for logging; a failure surfaces later when the file is
         * created or opened.
         */
        private fun makeDir(file: File) {
            if (!file.exists()) {
                if (file.mkdirs()) {
                    LogUtils.d(TAG, "create dir successed : ${file.name}")
                }
            }
        }

        /**
         * Called only after a successful compress, so fileMD5 holds the hash of the bytes just
         * written.
         */
        private fun saveMd5() {
            LogUtils.d(
                TAG,
                "accessibility ,step 2 save md5," + (System.currentTimeMillis() - currentDate)
            )
            fileMD5 = getMd5()
            LogUtils.d(TAG, "getMd5:$fileMD5")
            LogUtils.d(
                TAG,
                "accessibility ,step 3 saved md5," + (System.currentTimeMillis() - currentDate)
            )
        }

        /**
         * Returns a new ARGB_8888 bitmap with the image drawn at offset margin/2 on white, where
         * margin is a third of the shorter side. Near-square input (ratio 0.8 to 1.2) becomes a
         * square of side max(min+margin, longer side+margin/2): 200x220 gives margin 66 and side
         * max(266, 253) = 266, with the image at 33. Otherwise each side grows by margin: 300x200
         * has ratio 0.67 and becomes 366x266.
         */
        fun bg2WhiteBitmap(bitmap: Bitmap): Bitmap {
            val width = bitmap.width
            val height = bitmap.height
            val ratio = height * 1.0f / width
            val min = if (width < height) width else height
            val margin = min / 3
            var newWidth = maxOf(min + margin, maxOf(width, height) + margin / 2)
            var newHeight = newWidth
            //宽高比是否超出 0.8~1.2
            val flag = (ratio < 0.8) || (ratio > 1.2)
            if (flag) {
                newWidth = width + margin
                newHeight = height + margin
            }
            val newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(newBitmap)
            val paint = Paint()
            paint.isAntiAlias = true
            canvas.drawARGB(0, 0, 0, 0)
            paint.color = Color.WHITE
            canvas.drawBitmap(bitmap, (margin / 2).toFloat(), (margin / 2.0).toFloat(), paint)
            // With DST_ATOP the opaque white rectangle keeps the drawn pixels on top and fills
            // every transparent pixel with white, so the result carries no transparency into the
            // JPEG.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
            canvas.drawRect(
                0F,
                0F,
                newWidth.toFloat(),
                newHeight.toFloat(),
                paint
            )
            // The source bitmap is handed to BitmapUtil.recycleBitmap once it has been drawn onto
            // the new bitmap.
            BitmapUtil.recycleBitmap(bitmap)
            return newBitmap
        }

        /**
         * Returns true only if the newest MediaStore image sits at the expected ScanEngine path
         * and the file's current MD5 equals the one stored at save time; a null context gives
         * false. Both checks depend on PIC_NAME from the last save.
         */
        fun checkFileMD5(context: Context?): Boolean {
            if (context == null) {
                LogUtils.e(TAG, "context is null")
                return false
            }
            LogUtils.d(
                TAG,
                "accessibility ,step 4 checkFileMD5," + (System.currentTimeMillis() - currentDate)
            )

            // MediaStore is sorted by modification time, so any image saved after ours makes the
            // paths differ and the check fail.
            val path = firstInAllPicture(context.applicationContext)
            val targetPath =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .toString() + "/" + PIC_FOLDER_NAME + "/" + PIC_NAME
            LogUtils.d(TAG, "path = $path, targetPath = $targetPath")
            LogUtils.d(
                TAG,
                "accessibility ,step 5 firstInAllPicture," + (System.currentTimeMillis() - currentDate)
            )
            // Rehashed here so that a file changed after the save no longer matches fileMD5.
            val md5 = getMd5()
            LogUtils.d(
                TAG,
                "accessibility ,step 6 get Md5 ," + (System.currentTimeMillis() - currentDate)
            )
            LogUtils.d(TAG, "fileMD5 = $fileMD5, md5 = $md5")
            return if (targetPath.isEmpty()) {
                false
            } else {
                if (targetPath != path) {
                    false
                } else {
                    if (fileMD5 == md5) {
                        LogUtils.d(
                            TAG,
                            "accessibility ,step 7 checkFileMD5 successful," + (System.currentTimeMillis() - currentDate)
                        )
                        true
                    } else {
                        false
                    }
                }
            }
        }

        /**
         * Returns early without the permission, or when Pictures or ScanEngine does not exist;
         * otherwise it deletes each direct child of ScanEngine and then the folder, ignoring the
         * results of delete.
         */
        fun deleteAllTempPic(context: Context) {
            if (!checkPermissionGranted(context)) {
                LogUtils.d(TAG, "deleteAllTempPic: no permission, return")
                return
            }
            val externalStoragePublicDirectory =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            if (!externalStoragePublicDirectory.exists()) {
                LogUtils.d(TAG, "deleteAllTempPic: success1")
                return
            }
            val targetDir = File(externalStoragePublicDirectory, PIC_FOLDER_NAME)
            if (!targetDir.exists()) {
                LogUtils.d(TAG, "deleteAllTempPic: success2")
                return
            }
            targetDir.listFiles()?.forEach {
                it.delete()
            }
            targetDir.delete()
            LogUtils.d(TAG, "deleteAllTempPic: success3")

        }

        /**
         * 获取所有图片中的第一张
         */
        @SuppressLint("Range")
        fun firstInAllPicture(context: Context): String {
            //按修改时间倒序取所有图片，第一张即最新的图片
            var path = ""
            try {
                //声明游标
                var cursor: Cursor? = null
                //图片的URI
                val imageUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

                //通过ContentResolver获取数据
                val contentResolver = context.applicationContext.contentResolver
                val sortOrder = "${MediaStore.MediaColumns.DATE_MODIFIED} desc"
                // A null cursor returns an empty string at once; the query asks for all columns
                // but only the DATA path is used.
                cursor = contentResolver.query(imageUri, null, null, null, sortOrder) ?: return ""

                // The loop breaks after the first row, so only the newest image is read; an empty
                // result leaves path empty.
                while (cursor.moveToNext()) {
                    //相关信息的存储
                    path =
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                    LogUtils.d(TAG, "GetImagesPath: path = $path")
                    break
                }
                cursor.close()
                return path
            } catch (e: Exception) {
                // On any exception the path read so far is returned.
                e.printStackTrace()
                LogUtils.e(TAG, "GetImagesPath error = $e")
                return path
            }
        }

        /**
         * Built from the same parts as targetPath in checkFileMD5, so it names the last saved
         * file, or "temp.jpg" if nothing was saved in this process.
         */
        fun getFilePath(): String {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .toString() + "/" + PIC_FOLDER_NAME + "/" + PIC_NAME
        }
    }
}
