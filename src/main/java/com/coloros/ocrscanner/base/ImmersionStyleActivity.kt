/*
 * Base activity for pages with a top app bar that lets content draw under the status bar. onCreate
 * applies the immersion helper. Once the content view is set, onContentViewSet installs the
 * toolbar as the action bar and adds a status-bar-high spacer at the top of the AppBarLayout.
 * After layout, it sizes the page's place_holder view to the app bar's full height so that content
 * starts below it. getViewById keeps the views it finds in viewCache until clearViewCache is
 * called.
 */
package com.coloros.ocrscanner.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.coloros.ocrscanner.R
import com.oplus.scanner.common.utils.ClickUtils
import com.coloros.ocrscanner.utils.ImmersionHelper
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout

/**
 * Use for immersion style page which contains a COUIToolBar in layout.
 */
@Suppress("DEPRECATION")
open class ImmersionStyleActivity : BaseActivity() {
    /**
     * Maps a resource id to a view already found; entries stay until clearViewCache runs, so they
     * can outlive a replaced content view.
     */
    @JvmField
    var viewCache: MutableMap<Int, View> = mutableMapOf()

    private fun createStatusBarPlaceholder(): View {
        val statusBarHeight: Int = ClickUtils.getStatusBarHeight(baseContext)
        val statusBarContent = ImageView(baseContext).apply {
            scaleType = ImageView.ScaleType.FIT_XY
            // Full width and exactly the status bar's height, so the toolbar below it starts just
            // under the status bar.
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                statusBarHeight
            )
        }
        return statusBarContent
    }

    private fun syncPlaceholderHeight(view: View, appBarLayout: AppBarLayout) {
        (view.layoutParams as? ViewGroup.LayoutParams)?.height = appBarLayout.measuredHeight
        // Assigning the same params again makes the view request a new layout, so the changed
        // height takes effect.
        view.layoutParams = view.layoutParams
    }

    override fun onContentViewSet() {
        val toolbar: COUIToolbar? = findViewById(R.id.toolbar)
        toolbar?.let {
            it.setNavigationIcon(R.drawable.coui_back_arrow)
            it.setNavigationContentDescription(R.string.abc_action_bar_up_description)
            it.title = ""
            setSupportActionBar(it)
        }

        val placeHolderView: View? = findViewById(R.id.place_holder)
        val appBarLayout: AppBarLayout? = findViewById(R.id.appBarLayout)
        val statusBarPlaceholder = createStatusBarPlaceholder()

        if (placeHolderView != null && appBarLayout != null) {
            // Index 0 places the spacer above the toolbar inside the app bar.
            appBarLayout.addView(statusBarPlaceholder, 0, statusBarPlaceholder.layoutParams)
            // Posted so the app bar has been measured with the new spacer; reading measuredHeight
            // right away could give a stale height.
            appBarLayout.post {
                syncPlaceholderHeight(placeHolderView, appBarLayout)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionHelper().applyImmersion(this)
    }

    open fun getViewById(resId: Int): View? {
        // A lookup that finds nothing is not cached, so it is repeated on later calls.
        return this.viewCache[resId] ?: findViewById<View>(resId)?.also {
            this.viewCache[resId] = it
        }
    }

    open fun clearViewCache() {
        viewCache.clear()
    }
}
