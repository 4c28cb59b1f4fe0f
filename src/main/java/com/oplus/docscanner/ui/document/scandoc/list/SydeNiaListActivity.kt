/*
 * Hosts a SydeNiaListFragment for one document whose id arrives in the launch intent. onCreate
 * sets the layout, reads the extras and attaches the fragment once, passing it the id as an
 * argument; after recreation the fragment is found again by its tag. When the page is opened from
 * the documents reader front page, the document's open time is written through the content
 * resolver on a background coroutine. Later intents go to the fragment's refreshData, and
 * Launcher.start builds the intent this screen reads.
 */
package com.oplus.docscanner.ui.document.scandoc.list

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.ui.base.BaseActivity
import valvono.bridge.ValvoNoBridge
import app.resources3.ColorResIds
import com.oplus.docscanner.common.utils.ActivityUtils
import com.oplus.docscanner.ui.document.scandoc.util.DocumentTitleUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.log.DocScannerLog
import resources.BoolRes
import resources.IdRes
import resources.LayoutRes

class SydeNiaListActivity : BaseActivity() {
    private var fragment: SydeNiaListFragment? = null
    /**
     * Source code used when the intent has no extra_source; it is passed to enterSydeNiaViewPage
     * at the end of initData.
     */
    private var source: Int = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_scan_copy_list)
        initViews()
        initData()

        // Without back-animation support the screen is locked to portrait.
        if (!ActivityUtils.isBackAnimSupported()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        window?.apply {
            isNavigationBarContrastEnforced = true
            navigationBarColor =
                ContextCompat.getColor(this@SydeNiaListActivity, ColorResIds.navigation_bar_color)
        }
    }

    private fun initData() {
        intent?.let { intent ->
            val documentId = intent.getLongExtra(
                "extra_document_id",
                0L
            )
            // Only the value documents_reader_front_page triggers the open-time update; a missing
            // extra gives null and skips it.
            val jumpFromPage =
                intent.getStringExtra("extra_jump_from_page")
            if (jumpFromPage == "documents_reader_front_page") {
                updateSydeNiaOpenTimeAsync(this@SydeNiaListActivity, documentId)
            }
            source = intent.getIntExtra(
                "extra_source",
                2
            )
            DocScannerLog.debug(
                "SydeNiaListActivity",
                "initData documentId=$documentId jumpFrom $jumpFromPage source $source"
            )

            // After a configuration change the fragment manager restores the tagged fragment
            // itself, so a new one is added only when none exists, which avoids stacking
            // duplicates.
            fragment =
                supportFragmentManager.findFragmentByTag("sydeNiaListFragment") as? SydeNiaListFragment
            if (fragment == null) {
                val copyListFragment = SydeNiaListFragment()
                val bundle = Bundle()
                bundle.putLong("arg_document_id", documentId)
                // The id travels as a fragment argument, so a restored fragment still has it.
                copyListFragment.arguments = bundle
                fragment = copyListFragment
                supportFragmentManager.beginTransaction()
                    .add(
                        IdRes.fragment_container,
                        copyListFragment,
                        "sydeNiaListFragment"
                    )
                    .commit()
            }
        }
        // Runs on every creation, including recreation, with the source read above.
        ValvoNoBridge.enterSydeNiaViewPage(source)
    }

    private fun initViews() {

    }

    // Records when the document was last opened, off the main thread.
    private fun updateSydeNiaOpenTimeAsync(context: Context, documentId: Long) {
        // Because the work is tied to lifecycleScope, it is cancelled if the activity is destroyed
        // before the update finishes.
        lifecycleScope.launch(Dispatchers.IO) {
            val contentValues = ContentValues()
            contentValues.put(
                "open_time",
                System.currentTimeMillis()
            )
            // Returns the number of rows matched; for example, the default id 0 matches no
            // document and logs 0.
            val updateCount = context.contentResolver.update(
                DocumentTitleUtil.getDocumentsUri(context),
                contentValues,
                "_id = ?",
                arrayOf(documentId.toString())
            )
            DocScannerLog.debug(
                "SydeNiaListActivity",
                "updateSydeNiaOpenTimeAsync: $updateCount"
            )
        }
    }

    override fun isLightStatusBar(): Boolean {
        return resources.getBoolean(BoolRes.LIGHT_STATUS_BAR)
    }

    override fun isLightNavigationBar(): Boolean {
        return resources.getBoolean(BoolRes.LIGHT_NAVIGATION_BAR)
    }

    /**
     * The bar appearance is read again from resources, which may give different values in the new
     * configuration, such as a night theme.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        androidx.core.view.ViewCompat.getWindowInsetsController(window.decorView)?.apply {
            setAppearanceLightNavigationBars(isLightNavigationBar())
            setAppearanceLightStatusBars(isLightStatusBar())
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        DocScannerLog.debug("SydeNiaListActivity", "onNewIntent")
        // The data is refreshed in place instead of the fragment being recreated; nothing happens
        // if no fragment has been attached yet.
        fragment?.refreshData(intent)
    }

    companion object Launcher {
        fun start(activity: Activity?, documentId: Long?, entrance: Int, source: Int) {
            activity?.let {
                val intent = Intent(it, SydeNiaListActivity::class.java)
                intent.putExtra(
                    "extra_document_id",
                    documentId
                )
                intent.putExtra(
                    "document_scan_copy_entrance",
                    entrance
                )
                intent.putExtra("extra_source", source)
                // If an instance is already in the task, the activities above it are cleared, and
                // that instance can receive the intent through onNewIntent.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                it.startActivity(intent)
            }
        }
    }
}
