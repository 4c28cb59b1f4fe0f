/*
 * Takes a shared image Uri from EXTRA_STREAM, decodes it off the main thread and stores a copy for
 * the scanner. It then opens the scanner with a product-search bundle and closes itself. Without a
 * Uri it finishes at once and starts nothing.
 */
package com.oplus.scanner.ui.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.oplus.scanner.common.base.activities.BaseActivity
import com.oplus.scanner.common.core.contract.Scanner
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.ImageUtils
import com.oplus.scanner.common.utils.PkgUtils
import com.oplus.docscanner.common.utils.WindowUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareActivity : BaseActivity() {

    companion object {
        private const val TAG = "ShareActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtils.enableEdgeToEdge(window)

        val imageUri: Uri? = intent.getParcelableExtra(Intent.EXTRA_STREAM)
        if (imageUri == null) {
            AppLog.logError(TAG, "onCreate imageUri is null")
            finish()
            return
        }

        lifecycleScope.launch {
            // Decoding passes 4096 for both size arguments. The background-filled copy goes to
            // DetectTemp, while the unprocessed bitmap is returned only to decide whether to
            // continue.
            val bitmap = withContext(Dispatchers.IO) {
                val drawable = ImageUtils.loadBitmapWithScale(this@ShareActivity, imageUri, 4096, 4096)
                val b = drawable.first
                val processedBitmap = ImageUtils.addBlackBackgroundIfTransparent(b)
                DetectTemp.saveTempBitmap(processedBitmap)
                return@withContext b
            }
            if (bitmap != null) {
                val extensionBundle = Bundle().apply {
                    putBoolean("only_mall", true)
                    putString("extra_entrance_function", "direct_search_for_product")
                    putString("extra_from_package", PkgUtils.getActivityReferrer(this@ShareActivity, false))
                    putInt("panel_result_type", 1)
                }
                Scanner.startScanner(this@ShareActivity, extensionBundle)
            } else {
                AppLog.logError(TAG, "onCreate bitmap is null")
            }
            // Runs on both branches, so the activity closes whether or not the scanner was
            // started. lifecycleScope cancels this work if the activity is destroyed first.
            finish()
        }
    }
}
