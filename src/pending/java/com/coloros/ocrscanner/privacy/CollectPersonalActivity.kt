/*
 * Shows a screen about collected personal information, filling its text views from string
 * resources (several parsed as HTML) and drawing a divider whose look follows the scroll position.
 * onCreate sets the layout and then calls initViews. initViews finds the views, keeps the
 * divider's layout params and, once it is laid out, its width, then attaches a scroll listener.
 * Each scroll change calls updateDivider, which sets the divider's alpha and width from the scroll
 * position and the lazily read dimensions.
 */
package com.coloros.ocrscanner.privacy

import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.coloros.ocrscanner.R
import com.coloros.ocrscanner.base.ImmersionStyleActivity

class CollectPersonalActivity : ImmersionStyleActivity() {

    private lateinit var contentView: NestedScrollView
    private lateinit var divider: View

    private var dividerLayoutParams: ViewGroup.LayoutParams? = null
    /**
     * Stays 0 until the posted runnable runs after layout, so any widening computed before then
     * starts from 0.
     */
    private var dividerWidth = 0
    private var scrollOffset = 0
    private var scrollRatio = 0f
    private val alphaChangeOffset: Int by lazy {
        resources.getDimensionPixelOffset(R.dimen.line_alpha_range_change_offset)
    }
    private val widthChangeOffset: Int by lazy {
        resources.getDimensionPixelOffset(R.dimen.divider_width_change_offset)
    }
    private val marginLeftRight: Int by lazy {
        // Doubled to cover a 24dp margin on each side of the divider.
        2 * resources.getDimensionPixelOffset(R.dimen.dp_24)
    }

    private fun initViews() {
        divider = findViewById(R.id.divider_line)
        dividerLayoutParams = divider.layoutParams
        // The width is only known after layout, so it is read in a runnable queued on the view.
        divider.post {
            dividerWidth = divider.width
        }
        contentView = findViewById(R.id.content_view)
        contentView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            updateDivider(scrollY)
        }

        findViewById<TextView>(R.id.title)?.apply {
            text = getString(R.string.collect_personal_info_list_item)
        }

        findViewById<TextView>(R.id.upgrade_date)?.apply {
            val date = getString(R.string.privacy_upgrade_date)
            val dateStr = getString(R.string.privacy_upgrade_date_model)
            // privacy_upgrade_date_model is a format pattern, and the date string is inserted into
            // it.
            text = String.format(dateStr, date)
        }

        findViewById<TextView>(R.id.content_head)?.apply {
            text = getString(R.string.personal_block_head)
        }

        findViewById<TextView>(R.id.content_fun_object)?.apply {
            // Flag 0 is the legacy HTML mode, which turns the markup in the string into styled
            // text.
            text = Html.fromHtml(getString(R.string.personal_block_object), 0)
        }

        findViewById<TextView>(R.id.content_fun_doc)?.apply {
            text = Html.fromHtml(getString(R.string.personal_block_doc), 0)
        }

        findViewById<TextView>(R.id.content_fun_trans)?.apply {
            text = Html.fromHtml(getString(R.string.personal_block_trans), 0)
        }

        findViewById<TextView>(R.id.content_fun_code)?.apply {
            text = Html.fromHtml(getString(R.string.personal_block_code), 0)
        }

        findViewById<TextView>(R.id.content_fun_shop)?.apply {
            text = Html.fromHtml(getString(R.string.personal_block_shop), 0)
        }
    }

    // Fades the divider in over the first scroll range, then widens it once scrolled past that range.
    private fun updateDivider(scrollY: Int) {
        // For example, with alphaChangeOffset 100, scrollY 40 gives alpha 0.4 and scrollY 150 is
        // capped to 100, giving alpha 1.
        var offset = if (scrollY > alphaChangeOffset) {
            alphaChangeOffset
        } else {
            scrollY
        }
        divider.alpha = Math.abs(offset).toFloat() / alphaChangeOffset

        // Widening starts only once scrollY passes alphaChangeOffset, and then the ratio uses the
        // full scrollY rather than the excess, capped at 1.
        offset = if (scrollY > alphaChangeOffset) scrollY else 0
        scrollOffset = offset
        scrollRatio = Math.min(Math.abs(offset).toFloat() / widthChangeOffset, 1f)
        // For example, widthChangeOffset 200, marginLeftRight 48 and scrollY 300 give ratio 1.5,
        // capped to 1, so the width is dividerWidth + 48.
        dividerLayoutParams?.width = (dividerWidth + marginLeftRight * scrollRatio).toInt()
        // Assigning the params back makes the view lay itself out again with the new width.
        divider.layoutParams = dividerLayoutParams
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.collect_personal_layout)
        initViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item is the toolbar's up button, and it only closes this screen.
        if (android.R.id.home == item.itemId) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
