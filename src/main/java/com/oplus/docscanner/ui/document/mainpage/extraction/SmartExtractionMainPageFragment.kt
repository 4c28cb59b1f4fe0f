/*
 * Adapts the common document main page for smart extraction. It supplies the title and tips
 * strings and records a page-type event on each resume. When a page is edited, it opens
 * ExtractionEditActivity for a result.
 */
package com.oplus.docscanner.ui.document.mainpage.extraction

import android.content.Intent
import com.oplus.docscanner.ui.document.mainpage.common.CommonDocumentMainPageFragment
import app.log.DocScannerLog
import res.StringResources
import pagestate.DocumentEventTracker

class SmartExtractionMainPageFragment : CommonDocumentMainPageFragment() {
    companion object {
        private const val TAG = "SmartExtractionMainPageFragment"
    }

    override fun getTipsResId(): Int {
        return StringResources.smart_extraction_title
    }

    override fun getTitleResId() = StringResources.smart_extraction_title

    override fun onPageResumed() {
        DocumentEventTracker.trackPageType(512)
    }

    override fun startEdit(position: Int) {
        DocScannerLog.debug(TAG, "startEdit - jumping to SmartExtractionEditActivity")
        // Uses an empty string when the activity is gone or its intent lacks the extra, so the
        // edit screen always receives a non-null value.
        val requestPackageName = activity?.intent?.getStringExtra("request_package_name") ?: ""
        val intent = Intent(getActivity(), ExtractionEditActivity::class.java).apply {
            putExtra("document_edit_position", position)
            putExtra("doc_request_package_name", requestPackageName)
            putExtra("document_edit_self", true)
            putExtra("is_document_edit_for_result", true)
            putExtra("document_edit_id", getSessionId())
            // An extra pair whose value is null is sent as false.
            extraPair?.let {
                putExtra(it.first, it.second ?: false)
            }
        }
        // 跳转 ExtractionEditActivity 进行编辑
        startActivityForResult(intent, 1001)
    }
}
