/*
 * Abstract base for result panels that switch one view among scanning, result, no result, no
 * network and security rejected. onCreateView inflates a shared root layout, fills its result stub
 * with the layout from getResultLayoutId, and hands that view to onResultViewCreated. The scanning
 * view is inflated at once, while the three error views are inflated from their stubs the first
 * time they are shown. Each show method hides the others before showing its own view.
 * startScanning shows the scanning view, or the no-network view when offline. scheduleRefresh
 * later swaps scanning for the result view after a minimum of 500 ms, and onPause calls it.
 */
package com.oplus.scanner.ui.panel.result.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.oplus.scanner.common.utils.NetworkUtils
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.ui.panel.R
import nightmode.NightModeUtils
import kotlin.math.abs

abstract class BasePanelResultFragment : Fragment() {
    private var rootView: View? = null
    private var resultView: View? = null
    private var scanningView: View? = null
    private var noResultView: View? = null
    protected var noNetworkView: View? = null
    private var securityRejectedView: View? = null


    private var lottieView: LottieAnimationView? = null
    private var loadStartTime: Long = 0
    private var noResultStub: ViewStub? = null
    protected var noNetworkStub: ViewStub? = null
        private set
    private var securityStub: ViewStub? = null

    protected val bitmapPath: String by lazy {
        arguments?.getString(BUNDLE_PARAM_PATH)?:""
    }

    abstract fun getResultLayoutId():Int
    abstract fun onResultViewCreated(resultView: View)
    private fun bindViews(view: View) {
        // Unlike the other stubs this one is inflated immediately; the safe cast yields null if
        // that id is not a ViewStub.
        scanningView = view.findViewById<View>(R.id.viewstub_import).let { it as? ViewStub }?.inflate()
        lottieView =  scanningView?.findViewById(R.id.lottie_scanning)
        noNetworkStub = view.findViewById<ViewStub>(R.id.viewstub_no_network)
        noResultStub = view.findViewById<ViewStub>(R.id.viewstub_no_result)
        securityStub = view.findViewById<ViewStub>(R.id.viewstub_risk_control)
    }

    fun showNoResult() {
        securityRejectedView?.visibility = View.GONE
        noNetworkView?.visibility = View.GONE
        scanningView?.visibility = View.GONE
        resultView?.visibility = View.GONE
        // The view is inflated once and its animation is posted only then, so later calls just
        // make it visible again.
        if (noResultView == null) {
            noResultView = noResultStub?.inflate()
            noResultView?.findViewById<LottieAnimationView>(R.id.lottie_no_result)?.let { lottie ->
                lottie.post { playNoDetectAnimation(lottie) }
            }
        }
        noResultView?.visibility = View.VISIBLE
    }

    private fun playNoDetectAnimation(lottie: LottieAnimationView) {
        if (lottie.isAnimating) {
            lottie.cancelAnimation()
        }
        if (NightModeUtils.isNightMode(lottie.context)) {
            lottie.setAnimation("no_detect_result_night.json")
        } else {
            lottie.setAnimation("no_detect_result_light.json")
        }
        lottie.playAnimation()
    }

    fun showNoNetwork() {
        noResultView?.visibility = View.GONE
        securityRejectedView?.visibility = View.GONE
        resultView?.visibility = View.GONE
        scanningView?.visibility = View.GONE
        if (noNetworkView == null) {
            noNetworkView = noNetworkStub?.inflate()
        }
        // Unlike the other error views, the no-network animation is posted again on every call.
        noNetworkView?.let { networkView ->
            networkView.findViewById<LottieAnimationView>(R.id.lottie_no_network).let { lottie ->
                lottie.post { playNoNetworkAnimation(lottie) }
            }
            networkView.visibility = View.VISIBLE
        }
    }

    private fun playNoNetworkAnimation(lottie: LottieAnimationView) {
        if (lottie.isAnimating) lottie.cancelAnimation()
        if (NightModeUtils.isNightMode(lottie.context)) lottie.setAnimation("no_network_dark.json")
        else lottie.setAnimation("no_network_light.json")
        lottie.playAnimation()
    }

    fun showSecurityRejected() {
        noNetworkView?.visibility = View.GONE
        scanningView?.visibility = View.GONE
        resultView?.visibility = View.GONE
        noResultView?.visibility = View.GONE
        if (securityRejectedView == null) {
            securityRejectedView = securityStub?.inflate()
            securityRejectedView?.findViewById<LottieAnimationView>(R.id.lottie_security_rejected)?.let { lottie ->
                lottie.post { playSecurityRejectedAnimation(lottie) }
            }
        }
        securityRejectedView?.visibility = View.VISIBLE
    }

    private fun playSecurityRejectedAnimation(lottie: LottieAnimationView) {
        if (lottie.isAnimating) lottie.cancelAnimation()
        if (NightModeUtils.isNightMode(lottie.context)) lottie.setAnimation("security_rejected_night.json")
        else lottie.setAnimation("security_rejected_light.json")
        lottie.playAnimation()
    }

    fun startScanning(): Boolean {
        // Returns false after switching to the no-network view, so the caller can skip scanning.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showNoNetwork()
            return false
        }
        showScanning()
        return true
    }

    private fun showScanning() {
        // Start time for the 500 ms minimum applied in scheduleRefresh.
        loadStartTime = System.currentTimeMillis()
        noResultView?.visibility = View.GONE
        securityRejectedView?.visibility = View.GONE
        noNetworkView?.visibility = View.GONE
        scanningView?.visibility = View.VISIBLE
        lottieView?.apply {
            post {
                playScanningAnimation(this)
            }
        }
    }

    private fun playScanningAnimation(lottie: LottieAnimationView) {
        if (lottie.isAnimating) {
            lottie.cancelAnimation()
        }
        lottie.setAnimation(R.raw.scanning)
        lottie.playAnimation()
    }
    /**
     * Subclasses return false to switch to the result view without the minimum delay.
     */
    open fun shouldDelayRefresh() = true

    // Keeps the scanning view visible for at least 500 ms; returns the remaining delay.
    fun scheduleRefresh(): Long {
        // If scanning never started, loadStartTime is 0, the elapsed time is huge and the refresh
        // runs at once.
        val refreshTime: Long = System.currentTimeMillis() - loadStartTime

        return if (shouldDelayRefresh() && abs(refreshTime) < 500) {
            // For example, scanning shown 120 ms ago posts the refresh after 380 ms and returns
            // 380.
            val delayTime = 500 - refreshTime
            ThreadUtils.postToMainDelayed(refreshAction, delayTime)
            delayTime
        } else {
            refreshAction.run()
            0
        }
    }

    /**
     * Removes a delayed refresh that has not run yet; it posts nothing.
     */
    fun postRefresh() {
        ThreadUtils.removeMainCallbacks(refreshAction)
    }
    /**
     * One Runnable instance, so removeMainCallbacks can match the same object that
     * postToMainDelayed queued.
     */
    private val refreshAction = Runnable { runViewUpdate(this) }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root view is kept across calls, so a recreated view reuses the same hierarchy and
        // onResultViewCreated runs once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_base_panel_result, null)
            rootView?.apply {
                val resultStub: ViewStub = findViewById(R.id.viewstub_result)
                // The layout resource must be set before inflate, which replaces the stub with the
                // subclass layout.
                resultStub.layoutResource = getResultLayoutId()
                val result = resultStub.inflate()
                resultView = result
                bindViews(this)
                onResultViewCreated(result)
            }
        }
        return rootView
    }

    private fun runViewUpdate(fragment: BasePanelResultFragment) {
        fragment.updateViewVisibility()
    }

    private fun updateViewVisibility() {
        // The result view appears only when neither the no-result nor the security view is
        // visible; a view never inflated counts as not visible.
        resultView?.visibility =  if(noResultView?.visibility != View.VISIBLE &&
            securityRejectedView?.visibility != View.VISIBLE) View.VISIBLE else View.GONE
        scanningView?.visibility = View.GONE
        lottieView?.cancelAnimation()
        noNetworkView?.visibility = View.GONE
        noNetworkView?.findViewById<LottieAnimationView>(R.id.lottie_no_network)?.cancelAnimation()

    }

    override fun onPause() {
        super.onPause()
        // Pausing always ends the scanning state, after the remaining minimum delay when it
        // applies.
        scheduleRefresh()
    }
    companion object {
        private const val BUNDLE_PARAM_PATH = "path"
    }
}
