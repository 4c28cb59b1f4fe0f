/*
 * Adds scan-guide behaviour to a camera activity through its lifecycle callbacks. onCreate injects
 * fields, initialises the presenter and registers a receiver for "set_main_status" broadcasts,
 * which onDestroy unregisters. Each broadcast that carries is_tab_display switches the toolbar's
 * navigation icon and rebuilds the guide container. When is_request_show_guide is true, it adds a
 * guide image whose click opens the scan-guide dialog unless the click guard rejects the click.
 */
package app.documentscanner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import broadcast.BroadcastHelper
import app.camera3.CameraActivityCallbacks
import app.inject.FieldInjector
import camera.CameraStateManager
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.scanner.common.utils.ClickGuard
import guide.GuidePresenter
import inject.Inject
import res.ids.ViewIds
import resources.DrawableResources

class ScanGuideFeature : CameraActivityCallbacks() {
    private lateinit var activity: AppCompatActivity
    @Inject
    private var presenter: GuidePresenter? = null
    private val statusReceiver = MainStatusReceiver()

    override fun onCreate(host: AppCompatActivity, savedInstanceState: Bundle?) {
        // Records whether the host is being recreated (a non-null savedInstanceState) in the
        // intent before the base onCreate runs.
        host.intent?.putExtra("extra_host_activity_recreated", savedInstanceState != null)
        super.onCreate(host, savedInstanceState)
        activity = host
        // Injection must precede initialize; if presenter is still null, the safe call skips
        // initialisation silently.
        FieldInjector.inject(this)
        presenter?.initialize()
        // Registration comes after activity is assigned because the receiver reads that field.
        BroadcastHelper.register("set_main_status", statusReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()

        BroadcastHelper.unregister(statusReceiver)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

    }

    /**
     * True means the click should be ignored.
     */
    private val isFastClick: Boolean
        get() {
            var isFast: Boolean
            val state = CameraStateManager.currentFeature()
            // Example: feature 4 applies a 1300 ms rapid-click window, while feature 2 uses
            // isSlowClick instead.
            if (state == 1 || state == 4 || state == 8) {
                isFast = ClickGuard.isRapidClickWithin(1300L)
            } else {
                isFast = ClickGuard.isSlowClick()
            }
            return isFast
        }

    private inner class MainStatusReceiver : BroadcastReceiver() {
        override fun onReceive(host: Context, intent: Intent?) {
            if (intent != null) {
                // Broadcasts without is_tab_display are ignored entirely, even if they request the
                // guide.
                if (intent.hasExtra("is_tab_display")) {
                    val isTabDisplay = intent.getBooleanExtra("is_tab_display", true)
                    val isShowGuide = intent.getBooleanExtra("is_request_show_guide", false)
                    // Reads the lateinit field, which throws UninitializedPropertyAccessException
                    // if a broadcast arrives before onCreate assigns it.
                    val activity = activity
                    if (activity != null) {
                        val toolBar = activity.findViewById<COUIToolbar?>(ViewIds.toolbar)
                        if (toolBar != null) {
                            if (isTabDisplay) {
                                toolBar.setNavigationIcon(DrawableResources.navigationIconTab)
                            } else {
                                toolBar.setNavigationIcon(DrawableResources.navigationIcon)
                            }
                        }

                        val guideContainer = activity.findViewById<ConstraintLayout?>(ViewIds.guideContainer)
                        val ivGuideImage = ImageView(activity)
                        ivGuideImage.setImageResource(DrawableResources.scanGuide)
                        // The width is WRAP_CONTENT (-2) and the height is MATCH_PARENT (-1).
                        ivGuideImage.setLayoutParams(ViewGroup.LayoutParams(-2, -1))
                        // The container is cleared on every broadcast so that repeated requests do
                        // not stack images; when the guide is not requested, the container stays
                        // empty.
                        guideContainer?.removeAllViews()

                        if (isShowGuide) {
                            ivGuideImage.setVisibility(View.VISIBLE)
                            guideContainer?.addView(ivGuideImage)

                            ivGuideImage.setOnClickListener {
                                if (isFastClick) return@setOnClickListener
                                openScanGuideDialog(this@ScanGuideFeature.activity)
                            }
                        } else ivGuideImage.setVisibility(View.GONE)
                    }
                }
            }
        }
    }

    companion object {

    }

    private fun openScanGuideDialog(activity: AppCompatActivity) {
        val scanGuideIntent = Intent()
        // Implicit intent by action; startActivity throws ActivityNotFoundException if no activity
        // handles it.
        scanGuideIntent.setAction("com.android.calendar.SCAN_GUIDE_DIALOG")
        activity.startActivity(scanGuideIntent)
    }
}
