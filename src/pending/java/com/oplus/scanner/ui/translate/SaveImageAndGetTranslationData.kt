/*
 * Saves the detected document's source bitmap as a timestamped JPEG, exposes it through a
 * FileProvider URI, stores a base copy via saveBaseBitmap with the same timestamp, then bundles
 * those URIs with the current language pair, layout flag, copied source array and display scale
 * into TranslationData.
 */
package com.oplus.scanner.ui.translate

import android.graphics.Bitmap
import androidx.core.content.FileProvider
import com.oplus.scanner.ui.translate.common.DetectDocumentData
import com.oplus.scanner.ui.translate.common.SdkContextHolder
import com.oplus.scanner.unit.translate.engine.language.LanguageManager
import java.io.File
import java.io.FileOutputStream

/**
 * 接收文档检测结果，保存图片并创建翻译数据
 * @param documentData 文档检测结果数据
 * @return 包含翻译所需数据的对象
 */
suspend fun TranslateMainPageFragment.saveImageAndGetTranslationData(documentData: DetectDocumentData): TranslateMainPageFragment.TranslationData {
    val context = SdkContextHolder.getContext()
    // Throws rather than continuing when external storage is unavailable.
    val externalFilesDir = context.getExternalFilesDir(null) ?: throw IllegalStateException("External files directory is null")
    
    // 使用当前时间戳生成唯一文件名，避免冲突
    val timestamp = System.currentTimeMillis()
    val imageFile = File(externalFilesDir, "temp_image_${timestamp}.jpg")
    
    val bitmap = documentData.getSourceBitmap()
    FileOutputStream(imageFile).use { out ->
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
    }
    
    // 获取Uri
    val imageUri = FileProvider.getUriForFile(
        context,
        context.packageName + ".photo_translate",
        imageFile
    )
    val baseBitmapUri = saveBaseBitmap(bitmap, externalFilesDir, timestamp, context)
    
    // 获取语言设置
    val languageSettings = LanguageManager.instance
    val sourceLanguage = languageSettings.sourceLanguage
    val targetLanguage = languageSettings.targetLanguage

    // sourceArray 至少有8个元素时才可使用layout模式
    val hasSourceArray = documentData.getSourceArray() != null && documentData.getSourceArray()!!.size >= 8
    // Layout mode needs both the feature switch and at least 8 source values.
    val layout = if (isLayoutEnabled() && hasSourceArray) {
        true
    } else {
        false
    }
    val sourceArray = if (hasSourceArray) {
        // A copy keeps later changes to the detector's array out of the returned data.
        documentData.getSourceArray()?.copyOf()
    } else {
        null
    }
    // 计算缩放比例（最长边不超过800，不放大）
    val targetSize = 800f
    // Scales the longer side to 800: a 1600x1200 image gives 0.5, while 600x400 gives 1 because
    // enlarging is capped.
    val imageScale = if (bitmap.width > bitmap.height) {
        minOf(targetSize / bitmap.width, 1f)
    } else {
        minOf(targetSize / bitmap.height, 1f)
    }
    // 创建并返回数据
    return TranslateMainPageFragment.TranslationData(
        imageUri, baseBitmapUri, sourceLanguage, targetLanguage, layout, sourceArray, imageScale
    )
}
