/*
 * Turns a gallery URI into the inputs for startTranslation. It decodes the image, rotates it by
 * the orientation read from the URI, writes it as a JPEG into the app's external files directory,
 * and exposes that file through a FileProvider URI. A thumbnail is saved with the same timestamp,
 * and a scale factor is computed that fits the longer side into 800 px. A null URI or an
 * undecodable image is logged and returns without starting translation. A missing external files
 * directory throws instead.
 */
package com.oplus.scanner.ui.translate

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.content.FileProvider
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.ImageUtils
import com.oplus.scanner.ui.translate.common.SdkContextHolder
import com.oplus.scanner.unit.translate.engine.language.LanguageManager
import java.io.File
import java.io.FileOutputStream
import kotlin.ranges.coerceAtMost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 处理图库照片
 * @param originalUri 图库照片的URI
 * 这个方法用于处理从图库选择的照片，确保跳转到翻译页面。
 */
suspend fun TranslateMainPageFragment.processGalleryPhoto(originalUri: Uri?) {

    if (originalUri == null) {
        AppLog.logError(
            "TranslateMainPageFragment",
            "originalUri is null, cannot launch translate activity"
        )
        return
    }

    // 从图库URI加载Bitmap
    val context = SdkContextHolder.getContext()

    // 从Uri获取图像方向
    val orientation = ImageUtils.getOrientationFromUri(context, originalUri)
    // Catches Throwable, so any decode failure, including an out-of-memory error, falls through to
    // the null check below.
    val bitmap = try {
        context.contentResolver.openInputStream(originalUri)?.use { inputStream ->
            BitmapFactory.decodeStream(inputStream)
        }
    } catch (e: Throwable) {
        AppLog.logErrorWithCause(
            "TranslateMainPageFragment",
            "Failed to load bitmap from uri: ${e.message}",
            cause = e
        )
        null
    }

    if (bitmap == null) {
        AppLog.logError(
            "TranslateMainPageFragment",
            "Failed to load bitmap from uri, cannot launch translate activity"
        )
        return
    }

    // 对图库照片应用对应的角度旋转，确保照片是正的
    val correctedBitmap = ImageUtils.correctRotation(bitmap, orientation, true)
        ?: bitmap

    // 保存完整bitmap到临时文件
    val externalFilesDir = context.getExternalFilesDir(null)
        ?: throw IllegalStateException("External files directory is null")
    // A single timestamp both names this file and is passed to saveThumbnail.
    val currentTimeMillis = System.currentTimeMillis()
    val tempPhotoFile = File(
        externalFilesDir,
        "temp_image_${currentTimeMillis}.jpg"
    )
    // Writes JPEG at quality 90. use closes the stream even if compress throws.
    FileOutputStream(tempPhotoFile).use { out ->
        correctedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
    }

    // 获取临时文件的URI（用于传递大图）
    val tempPhotoUri = FileProvider.getUriForFile(
        context,
        "${context.packageName}.photo_translate",
        tempPhotoFile
    )

    // 生成缩略图URI
    val thumbnailUri = saveThumbnail(
        correctedBitmap,
        externalFilesDir,
        currentTimeMillis,
        context
    )

    val from = LanguageManager.getInstance().fromLanguage
    val to = LanguageManager.getInstance().toLanguage
    
    // 计算缩略图的缩放比例
    val width = correctedBitmap.width
    val height = correctedBitmap.height
    val screenWidth = 800

    // Maps the longer side to 800 and never upscales. For example, 4000x3000 gives 800/4000 = 0.2,
    // while 600x400 gives 1.33, capped to 1. A square image takes the else branch, using its
    // height.
    val thumbnailScale = when {
        width > height -> (screenWidth.toFloat() / width).coerceAtMost(1f)
        else -> (screenWidth.toFloat() / height).coerceAtMost(1f)
    }

    // 使用TranslationData传递参数，包含缩略图比例
    withContext(Dispatchers.Main) {
        // startTranslation is called on the main dispatcher, with the languages read once above.
        startTranslation(
            imageUri = tempPhotoUri,      // 高清大图
            thumbnailUri = thumbnailUri,   // 缩略图
            from = from,
            to = to,
            thumbnailScale = thumbnailScale
        )
    }

}
