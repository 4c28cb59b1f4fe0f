/*
 * Fills a scrollable page of personal-data text: three text views get resource strings set
 * directly, five get HTML read from asset files under txt/, and a statistics event is reported
 * once all of them are requested. onInit is the only entry point and calls initViews.
 * getContentView returns the lateinit contentView, so it must not be read before initViews has
 * assigned it. Both loaders look up their TextView by id and skip with a debug log when the view
 * is missing or the source text is empty.
 */
package com.oplus.scanner.ui.privacy.activities

import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.oplus.scanner.common.base.activities.BaseSecondaryActivity
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.AssetTextReader
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ThreadUtils
import res.Ids
import res.Layouts
import res.Strings

class CollectPersonalActivity : BaseSecondaryActivity() {

    private lateinit var contentView: NestedScrollView

    override fun getLayoutId(): Int? {
        return Layouts.activity_collect_personal
    }

    override fun getContentView(): View {
        return contentView
    }

    override fun onInit(savedInstanceState: Bundle?) {
        initViews()
    }

    private fun initViews() {
        contentView = findViewById(Ids.scroll_content)
        loadTextFromString(
            Ids.tv_header,
            getString(Strings.collect_personal_header)
        )
        // The detail text is the collect_personal_detail_format string with
        // collect_personal_detail_arg substituted for its placeholder, formatted with the default
        // locale.
        loadTextFromString(
            Ids.tv_detail,
            String.format(getString(Strings.collect_personal_detail_format), getString(Strings.collect_personal_detail_arg))
        )
        loadTextFromString(
            Ids.tv_notice,
            getString(Strings.collect_personal_notice)
        )
        loadTextFromFile(Ids.tv_block_object, "txt/personal_block_object.txt")
        loadTextFromFile(Ids.tv_block_doc, "txt/personal_block_doc.txt")
        loadTextFromFile(Ids.tv_block_trans, "txt/personal_block_trans.txt")
        loadTextFromFile(Ids.tv_block_code, "txt/personal_block_code.txt")
        loadTextFromFile(Ids.tv_block_shop, "txt/personal_block_shop.txt")
        DI.getStatistics().onCollectPersonalPageShow()
    }

    private fun loadTextFromFile(textViewId: Int, filePath: String) {
        val textView = findViewById<TextView>(textViewId)
        if (textView == null || TextUtils.isEmpty(filePath)) {
            LogUtils2.logDebug(TAG, "loadTextFromFile: textView is null or filePath isEmpty")
            return
        }
        // The file read is handed to ThreadUtils.runInBackground, and only the text assignment is
        // posted back with runOnUiThread, since views must be touched on the main thread.
        ThreadUtils.runInBackground {
            val content = AssetTextReader.read(this, filePath)
            // The file content is parsed as HTML in legacy mode, so its markup becomes styled text
            // rather than showing as tags.
            runOnUiThread { textView.text = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY) }
        }
    }

    private fun loadTextFromString(textViewId: Int, textContent: String) {
        val textView = findViewById<TextView>(textViewId)
        if (textView == null || TextUtils.isEmpty(textContent)) {
            LogUtils2.logDebug(TAG, "loadTextFromString: textView is null or textContent isEmpty")
            return
        }
        // Resource strings are set as-is, with no HTML parsing, unlike the asset files.
        textView.text = textContent
    }

    companion object {
        private const val TAG = "CollectPersonalActivity"
    }
}
