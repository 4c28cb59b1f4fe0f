/*
 * Base for secondary screens with a toolbar, a content area that subclasses fill, and a divider
 * that reacts to scrolling. The final onCreate fixes the order: content view, toolbar, an optional
 * extra layout inflated into the content container, initContent, then the divider. The divider's
 * width is recorded after its first layout, and scroll changes of getScrollView drive its alpha
 * and width.
 */
package com.oplus.scanner.common.base.activities

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.Insets
import kotlin.math.abs
import res.ids.DimenIds
import res.ids.IntegerIds
import res.ids.LayoutIds
import res.ids.ViewIds

abstract class BaseSecondaryActivity: BaseActivity() {
    abstract fun getExtraLayoutId(): Int?
    open fun getScrollView(): View? = null
    abstract fun initContent(savedInstanceState: Bundle?)

    /**
     * These lazy offsets are first read when updateDivider runs on a scroll.
     */
    private val dividerAlphaChangeOffset: Int by lazy {
        resources.getDimensionPixelOffset(DimenIds.dividerAlphaChangeOffset)
    }
    private val dividerWidthChangeOffset: Int by lazy {
        resources.getDimensionPixelOffset(DimenIds.dividerWidthChangeOffset)
    }
    private val dividerMarginLeftRight: Int by lazy {
        resources.getDimensionPixelOffset(DimenIds.dividerMarginLeftRight)
    }
    private lateinit var divider: View
    private var dividerLayoutParams: ViewGroup.LayoutParams? = null
    /**
     * Stays 0 until the posted recordDividerWidth runs after the divider's layout.
     */
    private var baseWidth = 0
    private var scrolledOffset = 0
    private var scrollFraction: Float = 0F

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        runCatching {
            // setDataDirectorySuffix throws if WebView was already used in this process, so
            // runCatching ignores that failure.
            WebView.setDataDirectorySuffix(Application.getProcessName())
        }
        setContentView(LayoutIds.secondaryActivity)
        setUpToolbar()
        getExtraLayoutId()?.let { layoutId ->
            val container = findViewById<LinearLayout>(ViewIds.contentContainer)
            LayoutInflater.from(this).inflate(layoutId, container)
        }
        // initContent runs after the extra layout is inflated, so it can look up views from that
        // layout.
        initContent(savedInstanceState)
        initDivider()
    }

    override fun isTranslucentBars(): Boolean {
        return resources.getBoolean(IntegerIds.translucentBars)
    }

    /**
     * The bottom system bar inset becomes the content's bottom padding, and the other paddings are
     * kept.
     */
    override fun applyWindowInsets(insets: Insets) {
        findViewById<ViewGroup>(android.R.id.content)?.run {
            setPadding(paddingLeft, paddingTop, paddingRight, insets.bottom)
            requestLayout()
        }
    }

    private fun setUpToolbar() {
        val toolBar = findViewById<Toolbar>(ViewIds.toolbar)
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun initDivider() {
        divider = findViewById(ViewIds.divider)!!
        dividerLayoutParams = divider.layoutParams
        divider.post {
            recordDividerWidth(divider)
        }
        getScrollView()?.setOnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
            onDividerScrollChanged(
                view,
                scrollX,
                scrollY,
                oldScrollX,
                oldScrollY
            )
        }
    }

    private fun recordDividerWidth(view: View) {
        baseWidth = view.width
    }

    private fun onDividerScrollChanged(
        view: View,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        updateDivider(scrollY)
    }

    /**
     * Take an alpha offset of 100, a width offset of 200, a margin of 40 and a base width of 300.
     * At scrollY 50 the alpha is 0.5 and the width stays 300. At scrollY 150 the alpha is 1 and
     * the fraction is 150/200 = 0.75, giving a width of 330. The fraction is capped at 1.
     */
    private fun updateDivider(scrollY: Int) {
        // abs turns an overscroll value positive: scrollY -30 with an alpha offset of 100 gives an
        // alpha of 0.3.
        val currentScrollY = abs(if (scrollY > dividerAlphaChangeOffset) {
            dividerAlphaChangeOffset
        } else {
            scrollY
        })

        divider.alpha = currentScrollY.toFloat() / dividerAlphaChangeOffset
        scrolledOffset = when {
            // Past the alpha offset the width starts from scrollY, not from zero: with offsets of
            // 100 and 200, scrollY 101 gives a fraction of 0.505.
            scrollY <= dividerAlphaChangeOffset -> 0
            scrollY >= dividerWidthChangeOffset -> dividerWidthChangeOffset
            else -> scrollY
        }
        scrollFraction = (abs(scrolledOffset)).toFloat() / dividerWidthChangeOffset
        dividerLayoutParams?.let {
            it.width = (baseWidth + dividerMarginLeftRight * scrollFraction).toInt()
        }

        // Reassigning the layout params requests a new layout, so the width change is applied.
        divider.layoutParams = dividerLayoutParams
    }
}
