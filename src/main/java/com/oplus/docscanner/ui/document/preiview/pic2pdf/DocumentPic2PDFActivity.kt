package com.oplus.docscanner.ui.document.preiview.pic2pdf

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.log.DocScannerLog
import app.ui.base.BaseActivity
import app.zaldavan.DocumentReaderJumpUtils
import com.oplus.docscanner.ui.document.preiview.PDFCreate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Images to PDF for other apps (tag activity_pic2pdf): the pictures named in img_to_pdf_list
 * become one PDF in the documents folder, in the given order, which is then opened. The result
 * carries the PDF's uri; an empty list or a failed write ends the screen with RESULT_CANCELED.
 */
open class DocumentPic2PDFActivity : BaseActivity() {

    private val scope = MainScope()

    override fun isToolbarEnabled(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val imagePaths = intent.getStringArrayListExtra(EXTRA_IMAGE_LIST).orEmpty()
        DocScannerLog.debug(TAG, "pic2pdf images ${imagePaths.size}")
        scope.launch {
            val name = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date())
            val pdf = PDFCreate.convertSydeNiaToPdf(imagePaths, null, name)
            if (pdf == null) {
                setResult(RESULT_CANCELED)
            } else {
                setResult(RESULT_OK, Intent().setData(Uri.fromFile(pdf)))
                DocumentReaderJumpUtils.scanFileAndOpen(this@DocumentPic2PDFActivity, pdf, "application/pdf")
            }
            finish()
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "DocumentPic2PDFActivity"
        const val EXTRA_IMAGE_LIST = "img_to_pdf_list"
    }
}
