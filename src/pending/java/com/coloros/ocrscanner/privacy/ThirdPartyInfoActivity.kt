/*
 * Shows a scrollable privacy detail page whose divider line reacts to scrolling. onCreate sets the
 * layout and then calls setupScrollBehavior, which caches the divider, reads its laid-out width
 * once layout has run and attaches a scroll listener. onCreate then calls bindContentViews, which
 * fills the title, the date line, a header and six paragraphs built with TextLinkHelper. On each
 * scroll, updateDividerByScroll fades the divider in over the alpha range and then widens it
 * toward mDividerWidth plus both side margins over the width range. Both values are recomputed
 * from the current scrollY, so scrolling back reverses them, and the home action finishes the
 * activity.
 */
package com.coloros.ocrscanner.privacy

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.coloros.ocrscanner.R
import com.coloros.ocrscanner.base.ImmersionStyleActivity
import com.coloros.ocrscanner.widget.LinkClickMovementMethod
import com.coloros.ocrscanner.widget.TextLinkHelper
import kotlin.math.abs

/**
 * 共享设备信息详情
 */
class ThirdPartyInfoActivity : ImmersionStyleActivity() {
    /**
     * The divider's laid-out width, which stays 0 until the posted read in setupScrollBehavior
     * runs.
     */
    private var mDividerWidth = 0
    private var mScrollOffset = 0
    /**
     * Ranges from 0 to 1 and sets how much of mMarginLeftRight is added to the divider width.
     */
    private var mWidthScale = 0f
    private lateinit var mContentView: NestedScrollView
    private lateinit var mDivider: View
    /**
     * Held so that the same params object is changed and applied again on every scroll.
     */
    private var mDividerLayoutParams: ViewGroup.LayoutParams? = null

    private val mDividerAlphaChangeOffset: Int by lazy {
        resources.getDimensionPixelOffset(R.dimen.line_alpha_range_change_offset)
    }

    private val mDividerWidthChangeOffset: Int by lazy {
        resources.getDimensionPixelOffset(R.dimen.divider_width_change_offset)
    }

    private val mMarginLeftRight: Int by lazy {
        // Twice dp_24, one margin for each side, and the most width the divider can gain.
        resources.getDimensionPixelOffset(R.dimen.dp_24) * 2
    }

    private fun setupScrollBehavior() {
        mDivider = findViewById(R.id.divider_line)
        mDividerLayoutParams = mDivider.layoutParams
        // The width is read later through post, because before the first layout pass the view has
        // no width yet.
        mDivider.post { mDividerWidth = mDivider.width }

        mContentView = findViewById(R.id.content_view)
        mContentView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener {_,_,scrollY,_,_ ->
            updateDividerByScroll(scrollY)
        })
    }

    private fun updateDividerByScroll(scrollOffset: Int) {
        // Caps the offset at the alpha range, so alpha climbs from 0 to 1 and then stays at 1. For
        // example, with a range of 100, a scroll of 40 gives alpha 0.4 and a scroll of 250 gives
        // 1.
        val clampedOffset = if (scrollOffset > mDividerAlphaChangeOffset) {
            mDividerAlphaChangeOffset
        } else {
            scrollOffset
        }
        // abs keeps alpha from going negative if scrollY is below zero.
        val alphaScale = abs(clampedOffset) * 1f / mDividerAlphaChangeOffset
        mDivider.alpha = alphaScale
        // Width growth starts only once the scroll passes the alpha range. It uses the distance
        // past that range, and below the range the width stays at mDividerWidth.
        mScrollOffset = if (scrollOffset > mDividerAlphaChangeOffset) {
            scrollOffset - mDividerAlphaChangeOffset
        } else {
            0
        }

        // The scale is capped at 1. For example, 120 past the alpha range with a width offset of 240
        // adds half of mMarginLeftRight, and a larger scroll adds at most all of it.
        mWidthScale = (abs(mScrollOffset) * 1f / mDividerWidthChangeOffset).coerceAtMost(1f)
        mDividerLayoutParams?.apply {
            width = (mDividerWidth + mMarginLeftRight * mWidthScale).toInt()
        }
        // Setting the params again requests a new layout, which applies the changed width.
        mDivider.setLayoutParams(mDividerLayoutParams)
    }

    private fun bindContentViews() {
        // Each lookup allows null, so a layout without one of these ids skips that view instead of
        // throwing.
        findViewById<TextView?>(R.id.title)?.apply {
            text = getString(R.string.third_party_shared_info_list_item)
        }

        findViewById<TextView?>(R.id.upgrade_date)?.apply {
            val date = getString(R.string.privacy_upgrade_date)
            val modelStr = getString(R.string.privacy_upgrade_date_model)
            // The model string is a format pattern, and the date string is inserted into it.
            text = String.format(modelStr, date)
        }

        findViewById<TextView?>(R.id.content_head)?.apply {
            text = getString(R.string.third_party_content_head)
        }

        // Each linked paragraph gets a transparent highlight, so tapping a link leaves no colored
        // background, and LinkClickMovementMethod becomes its movement method. The same three
        // steps repeat for the five paragraphs below.
        findViewById<TextView?>(R.id.content_item_alipay)?.apply {
            val content = getString(R.string.third_party_content_item_alipay)
            text = TextLinkHelper.build(this@ThirdPartyInfoActivity, content)
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkClickMovementMethod()
        }

        findViewById<TextView?>(R.id.content_item_tecent)?.apply {
            val content = getString(R.string.third_party_content_item_tecent)
            text = TextLinkHelper.build(this@ThirdPartyInfoActivity, content)
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkClickMovementMethod()
        }

        findViewById<TextView?>(R.id.content_item_bd)?.apply {
            val content = getString(R.string.third_party_content_item_bd)
            text = TextLinkHelper.build(this@ThirdPartyInfoActivity, content)
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkClickMovementMethod()
        }

        findViewById<TextView?>(R.id.content_item_pdd)?.apply {
            val content = getString(R.string.third_party_content_item_pdd)
            text = TextLinkHelper.build(this@ThirdPartyInfoActivity, content)
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkClickMovementMethod()
        }

        findViewById<TextView?>(R.id.content_item_jd)?.apply {
            val content = getString(R.string.third_party_content_item_jd)
            text = TextLinkHelper.build(this@ThirdPartyInfoActivity, content)
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkClickMovementMethod()
        }

        findViewById<TextView?>(R.id.content_item_tb)?.apply {
            val content = getString(R.string.third_party_content_item_tb)
            text = TextLinkHelper.build(this@ThirdPartyInfoActivity, content)
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkClickMovementMethod()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.third_shared_info_layout)
        setupScrollBehavior()
        bindContentViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home action is handled here. Every other item is passed to the superclass.
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
