/*
 * Hosts a full-screen pager of the document pages and keeps the toolbar title in step with the
 * selected page. On create, the start position from the intent goes into the view model before the
 * position observer is attached, so the first title already reflects it. Tapping a page toggles
 * the app bar and the system bars together. The header view is captured in the toolbar callback
 * and is used later by the tap handler.
 */
package com.oplus.scanner.ui.document.editpage

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.scanner.common.base.activities.BaseActivity
import com.oplus.scanner.common.utils.ActivityUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ViewVisibilityUtils
import com.oplus.scanner.ui.document.editpage.adapter.DocumentEditScalePreviewAdapter
import com.oplus.scanner.ui.document.editpage.frag.DocumentEditScalePictureFragment
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.docscanner.ui.document.editpage.viewmodel.DocumentEditViewModel
import commonres.ColorResources
import commonres.DrawableResources
import documentres.LayoutResources
import documentres.ViewIdResources
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the document pages in a zoomable full-screen view.
 */
@SuppressLint("UseCompatLoadingForDrawables")
class DocumentEditScaleActivity : BaseActivity() {

    companion object {
        private const val TAG = "DocumentEditScaleActivity"
    }

    private var pictureFragment: DocumentEditScalePictureFragment? = null
    private val editViewModel by lazy { ViewModelProvider(this)[DocumentEditViewModel::class.java] }
    private val documentEditDataManager by lazy {
        DocumentEditDataManager.getInstance()
    }
    /** The app bar that BaseActivity sets up over the pages; full screen hides it. */
    private lateinit var headerView: View
    /**
     * Read once on first access; -1, the default, means no start page was requested.
     */
    private val editPosition by lazy { intent.getIntExtra("document_edit_position", -1) }

    override fun shouldSetupToolbar() = true

    /**
     * Stores the app bar as the header view that full-screen toggling hides and shows, so this
     * must run before any page tap reaches setSystemBarsVisible.
     */
    override fun onToolbarReady(appBarLayout: AppBarLayout, toolbar: COUIToolbar) {
        title = ""
        headerView = appBarLayout
        headerView.setBackgroundColor(getColor(ColorResources.headerBackground))
        toolbar.setNavigationIcon(DrawableResources.navigationBack)
        toolbar.setTitleTextColor(getColor(ColorResources.titleText))
        super.onToolbarReady(appBarLayout, toolbar)
    }

    private fun refreshPictureFragment() {
        pictureFragment?.notifyPagesChanged()
    }

    /**
     * Must run on the main thread, because setting LiveData.value off the main thread throws.
     */
    private fun initSetupFragment() {
        ActivityUtils.assertIsMainThread(this)
        val pictureFragment = DocumentEditScalePictureFragment()
        LogUtils2.logDebug(TAG, "initSetupFragment, editPosition:$editPosition")
        if (editPosition != -1) {
            editViewModel.selectedPositionLiveData.value = editPosition
            // Consume the start position so it is not applied again
            intent.putExtra("document_edit_position", -1)
        }
        pictureFragment.setAdapterListener(object : DocumentEditScalePreviewAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                LogUtils2.logDebug(TAG, "onClick $position")
                // Inverts the header's current state: a visible header leads to hiding everything,
                // and a hidden or fading header leads to showing everything, animated in both
                // cases.
                setSystemBarsVisible(headerView.visibility != View.VISIBLE, true)
            }
        })
        supportFragmentManager.beginTransaction().replace(ViewIdResources.fragmentContainer, pictureFragment).commit()
        this.pictureFragment = pictureFragment
    }

    private fun setupScreen() {
        initSetupFragment()
        observeCurrentPosition()
    }

    private fun observeCurrentPosition() {
        // LiveData sends the current value when the activity becomes active, so the value set in
        // initSetupFragment produces the first title.
        editViewModel.selectedPositionLiveData.observe(this) {
            LogUtils2.logDebug(TAG, "observeCurrentPosition $it")
            // Shows the page number counting from one over the page count; position 2 with 5 pages
            // gives "3 / 5", and a null position gives "1 / 5".
            title = String.format(
                Locale.getDefault(),
                "%d / %d",
                (it ?: 0) + 1,
                documentEditDataManager.getEditFileDataList().size
            )
        }
    }

    /**
     * Shows or hides the header together with the status and navigation bars.
     */
    private fun setSystemBarsVisible(isVisible: Boolean, animated: Boolean) {
        ViewVisibilityUtils.animateVisibility(headerView, isVisible, animated)
        // Lets a swipe reveal the hidden bars briefly without leaving full screen.
        getInsetsController()?.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE)
        if (isVisible) {
            // Every inset call is skipped when getInsetsController returns null, but the header
            // still changes.
            getInsetsController()?.show(WindowInsetsCompat.Type.statusBars())
            getInsetsController()?.show(WindowInsetsCompat.Type.navigationBars())
        } else {
            getInsetsController()?.hide(WindowInsetsCompat.Type.statusBars())
            getInsetsController()?.hide(WindowInsetsCompat.Type.navigationBars())
        }
    }

    override fun onBackPressed() {
        // The back handling runs in a coroutine tied to the activity's lifecycle and switches to
        // the main thread before calling super and finishing.
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                super.onBackPressed()
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.documentEditScale)
        // The fragment is created and the observer attached only after the layout exists, because
        // the fragment is placed into a container in that layout.
        setupScreen()
        refreshPictureFragment()
    }

    override fun onResume() {
        super.onResume()
    }
}
