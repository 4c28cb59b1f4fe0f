/*
 * Fills the personal-information collection page. The three intro paragraphs come from string
 * resources, and each module block is read from an HTML text file in assets and rendered with
 * Html.fromHtml. PkgUtils.isLight decides two things: the light package gets the light range text
 * in the second paragraph, and it skips the code and shop blocks, so those views keep whatever the
 * layout gives them.
 */
package com.oplus.scanner.ui.privacy.ext.activities

import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.oplus.scanner.R
import com.oplus.scanner.common.base.activities.BaseSecondaryActivity
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.FileUtils2
import com.oplus.scanner.common.utils.PkgUtils
import com.oplus.scanner.common.utils.ThreadUtils
import res.ids.StringIds

class CollectPersonalActivity : BaseSecondaryActivity() {

    private lateinit var contentView: NestedScrollView

    companion object {
        private const val TAG = "CollectPersonalActivity"
        private const val ID_FIRST_TEXT = R.id.first_text
        private const val ID_SECOND_TEXT = R.id.second_text
        private const val ID_THIRD_TEXT = R.id.third_text
        private const val ID_BLOCK_OBJECT = R.id.block_object
        private const val ID_BLOCK_DOC = R.id.block_doc
        private const val ID_BLOCK_TRANS = R.id.block_trans
        private const val ID_BLOCK_CODE = R.id.block_code
        private const val ID_BLOCK_SHOP = R.id.block_shop
    }

    override fun getExtraLayoutId(): Int? = R.layout.activity_collect_personal

    override fun getScrollView(): View {
        return contentView
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initViews()
    }

    private fun initViews() {
        // getScrollView returns this lateinit field, so reading it before this assignment would
        // throw.
        contentView = findViewById(R.id.content_scroll)

        // 加载第一段文本
        loadTextFromString(ID_FIRST_TEXT, getString(StringIds.collectPersonalIntro))

        // 加载第二段文本
        val rangeType = if (PkgUtils.isLight(this)) {
            getString(StringIds.collectPersonalRangeLight) // 轻薄版
        } else {
            getString(StringIds.collectPersonalRangeStandard) // 标准版
        }
        // The chosen range text fills the placeholder of the format string, so the same sentence
        // serves both package types.
        val secondPara = String.format(getString(StringIds.collectPersonalRangeFormat), rangeType)
        loadTextFromString(ID_SECOND_TEXT, secondPara)

        // 加载第三段文本
        loadTextFromString(ID_THIRD_TEXT, getString(StringIds.collectPersonalDetail))

        // 加载各个模块的描述
        loadTextFromFile(ID_BLOCK_OBJECT, "txt/personal_block_object.txt")
        loadTextFromFile(ID_BLOCK_DOC, "txt/personal_block_doc.txt")

        loadTextFromFile(ID_BLOCK_TRANS, "txt/personal_block_trans.txt")

        // 非轻薄版才有的功能
        if (!PkgUtils.isLight(this)) {
            loadTextFromFile(ID_BLOCK_CODE, "txt/personal_block_code.txt")
            loadTextFromFile(ID_BLOCK_SHOP, "txt/personal_block_shop.txt")
        }
        // This runs once all loads are scheduled, so the file-backed blocks may still be empty
        // here because they fill in asynchronously.
        DI.settings.onCollectPersonalPageInit()
    }

    private fun loadTextFromFile(textViewId: Int, filePath: String) {
        val textView = findViewById<TextView?>(textViewId)
        if (textView == null || TextUtils.isEmpty(filePath)) {
            AppLog.logDebug(TAG, "loadTextFromFile: textView is null or filePath isEmpty")
            return
        }

        // Only the asset read runs on a worker thread. The setText goes back to the UI thread
        // through runOnUiThread, using the TextView found above, which the lambdas capture.
        ThreadUtils.postToWork {
            val content = FileUtils2.readAssetFile(this@CollectPersonalActivity, filePath)
            runOnUiThread {
                textView.text = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
            }
        }
    }

    /**
     * Unlike loadTextFromFile, this sets the text directly with no HTML parsing. An empty string
     * leaves the view's layout text untouched.
     */
    private fun loadTextFromString(textViewId: Int, textContent: String) {
        val textView = findViewById<TextView?>(textViewId)
        if (textView == null || TextUtils.isEmpty(textContent)) {
            AppLog.logDebug(TAG, "loadTextFromString: textView is null or textContent isEmpty")
            return
        }

        textView.text = textContent
    }
}
