/*
 * Shows a scan result page inside a fragment and plays a shared-element style handoff from the
 * calling screen. The companion's start stores the caller, its source view and a target view in
 * static fields, then launches this activity for a result with the window transition turned off.
 * initViews reads the extras, attaches the fragment, and then addImageView lays a full-screen
 * SharedElementView over this window. After 100 ms it removes the source view from the caller's
 * window, and when the overlay's exit animation callback runs it removes the overlay and clears
 * the static fields, which onDestroy also clears.
 */
package com.oplus.docscanner.ui.document.scandoc.preview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.lifecycleScope
import app.ui.base.TemplateActivity
import valvono.bridge.ValvoNoBridge
import com.oplus.docscanner.common.utils.SharedElementView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.log.DocScannerLog
import res.BoolRes
import res.IdRes
import res.LayoutRes

/**
 * 仿扫翻拍结果展示页面
 */
public class SydeNiaResultActivity : TemplateActivity() {

    public companion object {

        private const val TAG = "SydeNiaResultActivity"
        /**
         * Intent extra keys written by start and read back in initViews.
         */
        private const val EXTRA_SCAN_RESULT_PATH_LIST: String = "extra_scan_result_path_list"
        private const val EXTRA_DOCUMENT_TITLE: String = "extra_document_title"
        private const val EXTRA_PAGE_COUNT: String = "extra_page_count"
        private const val EXTRA_DOCUMENT_ID: String = "extra_document_id"
        private const val EXTRA_SOURCE: String = "extra_source"
        /**
         * Request code passed to startActivityForResult, so any result comes back to the calling
         * activity's onActivityResult.
         */
        private const val REQUEST_CODE_PREVIEW = 1010

        /**
         * Static holders set by start before launch and read by addImageView in the new activity;
         * clearReferences nulls all four.
         */
        @SuppressLint("StaticFieldLeak")
        private var sourceImageView: View? = null

        @SuppressLint("StaticFieldLeak")
        private var sourceActivity: Activity? = null

        @SuppressLint("StaticFieldLeak")
        private var mCustomViewNew: View? = null

        @SuppressLint("StaticFieldLeak")
        private var sharedTargetView: View? = null

        /**
         * Null before addImageView creates the overlay and again after clearReferences.
         */
        public fun getOverlayView(): View? = mCustomViewNew

        public fun getSourceImageView(): View? = sourceImageView

        public fun setSourceImageView(view: View?) {
            sourceImageView = view
        }

        public fun setSourceActivity(activity: Activity?) {
            sourceActivity = activity
        }

        public fun setSharedTargetView(view: View?) {
            sharedTargetView = view
        }

        /**
         * Returns without launching when activity is null. pari.first is the view removed from the
         * caller's window, and pari.second is handed to the overlay, so it must be an ImageView.
         */
        public fun start(
            activity: Activity?,
            scanResultPathList: List<String>,
            documentTitle: String,
            pageCount: Int,
            documentId: Long?,
            pari: Pair<View, View>,
            source: Int
        ) {
            activity ?: return
            setSourceActivity(activity)
            setSourceImageView(pari.first)
            setSharedTargetView(pari.second)
            val intent = Intent(activity, SydeNiaResultActivity::class.java).apply {
                putStringArrayListExtra(
                    EXTRA_SCAN_RESULT_PATH_LIST,
                    ArrayList(scanResultPathList)
                )
                putExtra(EXTRA_DOCUMENT_TITLE, documentTitle)
                putExtra(EXTRA_PAGE_COUNT, pageCount)
                // A null id reads back as the default -1 in initViews.
                putExtra(EXTRA_DOCUMENT_ID, documentId)
                putExtra(EXTRA_SOURCE, source)
            }
            activity.startActivityForResult(intent, REQUEST_CODE_PREVIEW)
            // Zero animations suppress the default window transition, so the only visible
            // transition is the one the overlay draws.
            activity.overridePendingTransition(0, 0)
        }
    }

    private var rootLayout: RelativeLayout? = null
    private var scanResultPaths: ArrayList<String>? = null
    private var documentTitle: String? = null
    private var pageCount: Int = 1
    private var documentId: Long? = null
    private var resultFragment: SydeNiaResultFragment? = null
    private var source: Int = 1

    /**
     * If either decor view is not a ViewGroup, or the source activity is already null, the static
     * fields are cleared and no overlay is added.
     */
    private fun addImageView() {
        val decorViewNew = (window.decorView as? ViewGroup) ?: run {
            clearReferences()
            return
        }
        val decorViewOld = (sourceActivity?.window?.decorView as? ViewGroup) ?: run {
            clearReferences()
            return
        }

        val sharedOverlay = SharedElementView(
            this
        ).apply {
            sharedTargetView?.let {
                // The cast throws if the stored target view is not an ImageView.
                setSharedElement(it as ImageView)
            }
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }.also { mCustomViewNew = it }

        decorViewNew.addView(sharedOverlay)
        mCustomViewNew?.invalidate()

        // Remove the source image from the previous page once the overlay is shown
        lifecycleScope
            .launch(Dispatchers.Main) {
                // The wait gives the overlay time to be drawn before the source view leaves the
                // old window, and the view is looked up only after the delay.
                delay(100L)
                decorViewOld.removeView(getSourceImageView())
                setSourceImageView(null)
            }

        (mCustomViewNew as? SharedElementView)?.playExitAnimation(433L) {
            // The callback passed to playExitAnimation removes the overlay from this window and
            // drops every static reference.
            decorViewNew.removeView(getOverlayView())
            clearReferences()
        }
    }

    /**
     * Called on early exit from addImageView, after the exit animation, and in onDestroy, so it
     * can run more than once.
     */
    private fun clearReferences() {
        sourceImageView = null
        sourceActivity = null
        mCustomViewNew = null
        sharedTargetView = null
    }

    private fun initFragment() {
        // Looking up by tag reuses a fragment the FragmentManager restored after recreation
        // instead of adding a second one.
        val fragment: SydeNiaResultFragment? = supportFragmentManager.findFragmentByTag(SydeNiaResultActivity::class.java.simpleName) as? SydeNiaResultFragment
        this.resultFragment = fragment
        // Null paths become an empty list, a null title becomes "", and a null id becomes 0,
        // though initViews stores -1 when the id is absent.
        if (fragment == null) {
            //fragment为空，还没有加载fragment
            this.resultFragment = SydeNiaResultFragment.newInstance(
                scanResultPaths ?: arrayListOf(),
                documentTitle ?: "",
                pageCount,
                documentId ?: 0,
                source
            )

            resultFragment?.let { fg ->
                supportFragmentManager.beginTransaction()
                    .replace(
                        IdRes.fragment_container,
                        fg,
                        SydeNiaResultActivity::class.java.simpleName
                    ).commit()
            }
        }
    }

    override fun isLightStatusBar(): Boolean = resources.getBoolean(BoolRes.light_status_bar)

    override fun isLightNavigationBar(): Boolean = resources.getBoolean(BoolRes.light_navigation_bar)

    override fun getLayoutId(): Int = LayoutRes.activity_scan_copy_result

    override fun loadData() {
        DocScannerLog.i(TAG, "initData")
        ValvoNoBridge.enterSydeNiaSavePage(source)
    }

    override fun initViews() {
        rootLayout = findViewById(IdRes.root_layout)
        intent?.run {
            scanResultPaths = getStringArrayListExtra(EXTRA_SCAN_RESULT_PATH_LIST)
            documentTitle = getStringExtra(EXTRA_DOCUMENT_TITLE)
            pageCount = getIntExtra(EXTRA_PAGE_COUNT, 1)
            // Yields -1 when the extra is missing or was put as null.
            documentId = getLongExtra(EXTRA_DOCUMENT_ID, -1)
            source = getIntExtra(EXTRA_SOURCE, 1)
        }
        // Must follow the extras block, because initFragment passes these fields to newInstance;
        // addImageView then needs the static fields set by start.
        initFragment()
        addImageView()
    }

    override fun initListeners() {
        DocScannerLog.i(TAG, "startObserve")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the light bar flags from resources, since the new configuration, such as night
        // mode, may resolve the bool resources differently.
        androidx.core.view.ViewCompat.getWindowInsetsController(window.decorView)?.run {
            this.isAppearanceLightNavigationBars = isLightNavigationBar()
            this.isAppearanceLightStatusBars = isLightStatusBar()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the static references if the activity ends before the exit animation callback has
        // cleared them.
        clearReferences()
    }

    override fun onResume() {
        super.onResume()
        DocScannerLog.i(TAG, "onResume")
    }
}
