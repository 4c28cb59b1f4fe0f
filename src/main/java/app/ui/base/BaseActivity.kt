package app.ui.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout

/**
 * Base of the document screens: bar colours, system-bar insets and the toolbar found in the
 * content view. Subclasses choose through the open flags and get the insets and the toolbar back.
 */
open class BaseActivity : AppCompatActivity() {

    open fun isToolbarEnabled(): Boolean = true

    open fun useCustomToolbar(): Boolean = false

    open fun isLightStatusBar(): Boolean = true

    open fun isLightNavigationBar(): Boolean = true

    open fun handlesInsetsManually(): Boolean = false

    open fun isEdgeToEdge(): Boolean = false

    open fun onToolbarReady(appBarLayout: AppBarLayout, toolbar: COUIToolbar) {
        if (!useCustomToolbar()) {
            setSupportActionBar(toolbar)
        }
    }

    open fun onInsetsChanged(insets: Insets) {}

    /** The controller of this window's system bars, for screens that show, hide or tint them. */
    val insetsController: WindowInsetsControllerCompat?
        get() = window?.let { WindowInsetsControllerCompat(it, it.decorView) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isEdgeToEdge()) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
        }
        WindowInsetsControllerCompat(window, window.decorView).apply {
            isAppearanceLightStatusBars = isLightStatusBar()
            isAppearanceLightNavigationBars = isLightNavigationBar()
        }
    }

    override fun onContentChanged() {
        super.onContentChanged()
        val content = findViewById<ViewGroup>(android.R.id.content) ?: return
        if (isToolbarEnabled()) {
            val appBar = findView(content, AppBarLayout::class.java)
            val toolbar = findView(content, COUIToolbar::class.java)
            if (appBar != null && toolbar != null) {
                onToolbarReady(appBar, toolbar)
            }
        }
        val root = content.getChildAt(0) ?: return
        ViewCompat.setOnApplyWindowInsetsListener(root) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            onInsetsChanged(insets)
            if (!handlesInsetsManually() && isEdgeToEdge()) {
                view.setPadding(insets.left, insets.top, insets.right, insets.bottom)
            }
            windowInsets
        }
    }

    protected fun isFinishingOrDestroyed(): Boolean = isFinishing || isDestroyed

    private fun <T : View> findView(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findView(view.getChildAt(i), type)?.let { return it }
            }
        }
        return null
    }
}
