/*
 * Base for the app's screens: it sets up an edge-to-edge window, the system bar appearance, an
 * optional toolbar and usage tracking, and exposes open hooks for subclasses. onCreate applies the
 * theme, lets content draw behind the system bars and takes the insets controller. Unless
 * shouldFitInsets returns true, it also installs an insets listener that reports insets and sets
 * decor margins. The toolbar is built inside this onCreate, so it exists before a subclass sets
 * its content view.
 */
package com.oplus.scanner.common.base.activities

import android.annotation.SuppressLint
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.scanner.common.utils.PkgUtils
import res.ids.LayoutIds
import res.ids.StyleIds
import res.ids.ViewIds
import usage.UsageObservable

@SuppressLint("NewApi")
open class BaseActivity : AppCompatActivity() {

    companion object

    /**
     * Set in onCreate and null before that, so getInsetsController returns null until then.
     */
    private var barsController: WindowInsetsControllerCompat? = null

    open fun shouldFitInsets(): Boolean = false

    open fun shouldSetupToolbar(): Boolean = false

    open fun isStatusBarLightMode(): Boolean = false

    /**
     * onCreate passes this value to setAppearanceLightNavigationBars.
     */
    open fun isTranslucentBars(): Boolean = false

    /** Whether the screen draws behind the system bars; every screen here does (onCreate). */
    open fun isEdgeToEdge(): Boolean = true

    open fun onToolbarReady(appBarLayout: AppBarLayout, toolbar: COUIToolbar) {}

    open fun applyWindowInsets(insets: Insets) {}

    /**
     * Passes insets measured ignoring visibility to applyWindowInsets, so a hidden bar still
     * reports its size. It then sets the decor view's left, bottom and right margins from the
     * visible insets. The top margin is left alone so content stays under the status bar, and
     * returning CONSUMED stops the insets from reaching child views.
     */
    private fun handleWindowInsets(activity: BaseActivity, v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val insets = windowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars())
        activity.applyWindowInsets(insets)
        val systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        val marginParams = v.layoutParams
        if (marginParams is ViewGroup.MarginLayoutParams) {
            marginParams.leftMargin = systemBarInsets.left
            marginParams.bottomMargin = systemBarInsets.bottom
            marginParams.rightMargin = systemBarInsets.right
            v.layoutParams = marginParams
        }
        return WindowInsetsCompat.CONSUMED
    }

    protected fun getInsetsController(): WindowInsetsControllerCompat? {
        return barsController
    }

    protected fun isFinishingOrDestroyed(): Boolean {
        return isDestroyed || isFinishing
    }

    /** The name some screens use for isFinishingOrDestroyed: true once the page is going away. */
    protected fun isAlive(): Boolean = isFinishingOrDestroyed()

    override fun getResources(): Resources {
        val resources = super.getResources()
        // Outside export builds the font scale is pinned to 1.
        if (!PkgUtils.isExport(this)) {
            val fontScale = resources.configuration.fontScale
            val config = resources.configuration
            config.fontScale = 1f
            // This writes into the shared configuration on every getResources call, so the scale
            // stays 1 even after the system font size changes.
            resources.updateConfiguration(config, resources.displayMetrics)
        }
        return resources
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        com.garberex.appcompat.theme.a_2.i().b(this)
        setTheme(StyleIds.appTheme)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        barsController = WindowCompat.getInsetsController(
            window,
            window.decorView
        )
        barsController?.setAppearanceLightStatusBars(isStatusBarLightMode())
        barsController?.setAppearanceLightNavigationBars(isTranslucentBars())
        // When a subclass returns true, no listener is set and the decor view handles insets by
        // its default behaviour.
        if (!shouldFitInsets()) {
            ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { v, windowInsets ->
                handleWindowInsets(this@BaseActivity, v, windowInsets)
            }
        }
        if (shouldSetupToolbar()) {
            setupToolbar()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow arrives as android.R.id.home and is handled as a back press.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Inflates the toolbar layout straight into the decor view, and only when that view is a
     * ViewGroup. The !! lookups throw if that layout lacks the toolbar or app bar id.
     */
    private fun setupToolbar() {
        val rootView = window.decorView
        if (rootView is ViewGroup) {
            LayoutInflater.from(this).inflate(LayoutIds.toolbar, rootView)
            val toolbar = findViewById<COUIToolbar>(ViewIds.toolbar)!!
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)

            val appBarLayout: AppBarLayout = findViewById(ViewIds.appBarLayout)!!
            onToolbarReady(appBarLayout, toolbar)
        }
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        UsageObservable.beginUse()
    }

    @CallSuper
    override fun onStop() {
        super.onStop()
        UsageObservable.endUse()
    }
}
