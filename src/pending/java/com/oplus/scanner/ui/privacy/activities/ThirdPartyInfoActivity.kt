package com.oplus.scanner.ui.privacy.activities

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.oplus.scanner.common.base.activities.BaseSecondaryActivity
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.AssetTextReader
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ThreadUtils

import linktext.LinkMovementHandler
import linktext.LinkTextUtils

import privacyres.IdRes
import privacyres.LayoutRes
import privacyres.StringRes

/**
 * Privacy policy > Third-party info
 */
class ThirdPartyInfoActivity : BaseSecondaryActivity() {

    /**
     * Assigned in onInit by bindScrollView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contentView: NestedScrollView

    override fun getLayoutResId(): Int = LayoutRes.activity_third_party_info

    override fun getContentView(): View = contentView

    override fun onInit(savedInstanceState: Bundle?) {
        // bind
        bindScrollView()
        // views
        populateTexts()
        DI.get().onThirdPartyInfoShown()
    }

    private fun bindScrollView() {
        contentView = findViewById(IdRes.scroll_view)
    }

    /**
     * Fill the titles and contents from string resources and asset files.
     *
     */
    private fun populateTexts() {
        // title
        loadTextFromString(IdRes.third_party_title, getString(StringRes.third_party_info_title))
        // content
        val policyName = getString(StringRes.third_party_info_policy_name)
        // The format resource takes the policy name as its argument. String.format applies the
        // default locale.
        val textContent = String.format(getString(StringRes.third_party_info_content_format), policyName)
        loadTextFromString(IdRes.third_party_content, textContent)

        // list title
        loadTextFromString(IdRes.third_party_list_title, getString(StringRes.third_party_info_list_title))

        // third-party contents
        loadTextFromFile(IdRes.third_party_item_alipay, ThirdPartyInfoActivity.filePathAlipay)
        // Each asset is read on its own background task, so the items may fill in in any order.
        loadTextFromFile(IdRes.third_party_item_tencent, ThirdPartyInfoActivity.filePathTencent)
        loadTextFromFile(IdRes.third_party_item_bd, ThirdPartyInfoActivity.filePathBaiDu)
        loadTextFromFile(IdRes.third_party_item_pdd, ThirdPartyInfoActivity.filePathPdd)
        loadTextFromFile(IdRes.third_party_item_jd, ThirdPartyInfoActivity.filePathJd)
        loadTextFromFile(IdRes.third_party_item_tb, ThirdPartyInfoActivity.filePathTaoBao)
    }

    /**
     * Read contents from the asset resource files
     *
     * @param id The id of the content view
     * @param filePath The path of the asset file
     */
    private fun loadTextFromFile(id: Int, filePath: String) {
        val textView = findViewById<TextView>(id)
        // A missing view or an empty path is logged and skipped, and the view keeps its layout
        // text.
        if (textView == null || TextUtils.isEmpty(filePath)) {
            LogUtils2.logDebug(TAG, "loadTextFromFile: textView is null or filePath isEmpty")
            return
        }
        // The asset is read off the main thread. The view is captured here and only written back
        // on the UI thread.
        ThreadUtils.runOnBackground {
            readFileInBackground(
                this@ThirdPartyInfoActivity,
                filePath,
                textView
            )
        }
    }

    /**
     * Read the third-party content from asset
     *
     * @param context The context of the app
     * @param filePath The path of the asset file
     * @param textView The target view to show the read content
     */
    private fun readFileInBackground(
        context: Context,
        filePath: String,
        textView: TextView
    ) {
        val content = AssetTextReader.readText(context, filePath)
        // TextView must only be touched on the UI thread, so the result is posted back.
        runOnUiThread { showFormattedText(textView, context, content) }
    }

    /**
     * Format the raw content to TextView
     *
     * @param textView The target view to show the formatted content
     * @param context The context of the app
     * @param content The content to be formatted
     */
    private fun showFormattedText(
        textView: TextView,
        context: Context,
        content: String
    ) {
        textView.text = LinkTextUtils.buildLinkText(context, content)
        // A transparent highlight stops a pressed link span from being tinted.
        textView.highlightColor = Color.TRANSPARENT
        // Clickable spans only get taps when a movement method is set.
        textView.movementMethod = LinkMovementHandler()
    }

    /**
     * Load the static text in the views
     *
     * @param id The id of the content view
     * @param textContent The content to show in the view
     */
    private fun loadTextFromString(id: Int, textContent: String) {
        val textView = findViewById<TextView>(id)
        // An empty string counts the same as a missing view, so the text set in the layout stays.
        if (textView == null || TextUtils.isEmpty(textContent)) {
            LogUtils2.logDebug(TAG, "loadTextFromString: textView is null or textContent isEmpty")
            return
        }
        textView.text = textContent
    }

    companion object {
        private const val TAG = "ThirdPartyInfoActivity"

        /**
         * Paths are relative to the assets root and must match the asset file names exactly,
         * spelling included.
         */
        private const val filePathAlipay = "txt/third_party_content_item_alipay.txt"
        private const val filePathTencent = "txt/third_party_content_item_tecent.txt"
        private const val filePathBaiDu = "txt/third_party_content_item_bd.txt"
        private const val filePathPdd = "txt/third_party_content_item_pdd.txt"
        private const val filePathJd = "txt/third_party_content_item_jd.txt"
        private const val filePathTaoBao = "txt/third_party_content_item_tb.txt"
    }
}
