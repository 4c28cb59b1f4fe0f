/*
 * Decodes a photo from a content URI and falls back to the supplied bitmap if that fails. It then
 * stores the result with DetectTemp.saveTempBitmap and calls processLoadedPhoto. If both sources
 * give null, nothing is saved and nothing is called.
 */
package com.oplus.scanner.ui.translate

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.utils.AppLog
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TranslateMainPageFragment.loadPhotoAndDetect(
    uri: Uri?,
    fallbackBitmap: Bitmap?
) {
    // The fallback covers a null uri and any null decode result: no context, a null stream, an
    // undecodable image, or one of the three caught exceptions. Other exceptions reach the caller.
    val bitmap = uri?.let { imageUri ->
        try {
            context?.contentResolver?.openInputStream(imageUri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            AppLog.logErrorWithCause(
                "TranslateMainPageFragment",
                "Failed to load bitmap from uri (IOException): ${e.message}",
                cause = e
            )
            null
        } catch (e: SecurityException) {
            AppLog.logErrorWithCause(
                "TranslateMainPageFragment",
                "Failed to load bitmap from uri (SecurityException): ${e.message}",
                cause = e
            )
            null
        } catch (e: IllegalArgumentException) {
            AppLog.logErrorWithCause(
                "TranslateMainPageFragment",
                "Failed to load bitmap from uri (IllegalArgumentException): ${e.message}",
                cause = e
            )
            null
        }
    } ?: fallbackBitmap

    bitmap?.let {
        DetectTemp.saveTempBitmap(it)
        // Saving runs on the caller's dispatcher first. Only processLoadedPhoto is switched to
        // Main.
        withContext(Dispatchers.Main) {
            processLoadedPhoto()
        }
    }
}
