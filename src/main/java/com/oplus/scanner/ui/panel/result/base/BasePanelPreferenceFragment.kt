/*
 * Base preference fragment that lays a loading view over the list container and hides the
 * preference content while it shows. The loading view plays a Lottie animation, with a night or
 * light asset chosen from the night mode. hideLoading keeps the loading view up for at least 500
 * ms after showLoading. onPause calls hideLoading. The image path and subject type are read lazily
 * from the fragment arguments.
 */
package com.oplus.scanner.ui.panel.result.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.garberex.appcompat.preference.h_2
import com.oplus.scanner.common.base.types.SubjectType
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.ui.panel.R
import nightmode.NightModeUtils
import kotlin.math.abs
import res.ids.ViewIds

open class BasePanelPreferenceFragment : h_2() {
    private var contentView: View? = null
    private var loadingContainer: View? = null
    private var listContainer: FrameLayout? = null
    private var lottieView: LottieAnimationView? = null
    private var loadStartTime: Long = 0

    /**
     * Empty string when there are no arguments or no path.
     */
    protected val bitmapPath: String by lazy {
        arguments?.getString(BUNDLE_PARAM_PATH) ?: ""
    }

    /**
     * Read once on first access; a missing or unknown type falls back to QrCode.
     */
    protected val subjectType: SubjectType by lazy {
        val type = arguments?.getString(BUNDLE_PARAM_TYPE)
        LogUtils2.logDebug("BasePanelPreferenceFragment", "type = $type")
        when (type) {
            "WeChatCode" -> SubjectType.WeChatCode
            "QrCode" -> SubjectType.QrCode
            "TaoBaoCode" -> SubjectType.TaoBaoCode
            "DouYinCode" -> SubjectType.DouYinCode
            "BarCode" -> SubjectType.BarCode
            "AliPayCode" -> SubjectType.AliPayCode
            else -> SubjectType.QrCode
        }
    }

    private fun initLottieView(container: View) {
        lottieView = container.findViewById(R.id.lottie_loading)
    }

    private fun playLoadingAnimation(lottie: LottieAnimationView) {
        if (NightModeUtils.isNightMode(lottie.context)) {
            lottie.setAnimation("loading_night.json")
        } else {
            lottie.setAnimation("loading_light.json")
        }
        lottie.playAnimation()
    }

    private fun showContentDelayed(fragment: BasePanelPreferenceFragment) {
        fragment.showContent()
    }

    private fun showContent() {
        contentView?.visibility = View.VISIBLE
        loadingContainer?.visibility = View.GONE
        lottieView?.cancelAnimation()
    }

    fun showLoading() {
        loadStartTime = System.currentTimeMillis()
        contentView?.visibility = View.GONE
        loadingContainer?.visibility = View.VISIBLE
        lottieView?.apply {
            if (isAnimating) cancelAnimation()
            // Posting defers playback to the view's message queue, after any cancel above.
            post {
                playLoadingAnimation(this)
            }
        }

    }

    // Keeps the loading view visible for at least 500 ms.
    fun hideLoading() {
        // abs guards against the clock moving back; if showLoading never ran, loadStartTime is 0
        // and content shows at once.
        val useTime = System.currentTimeMillis() - loadStartTime
        if (abs(useTime) < 500) {
            val fragment = this
            // For example, loading shown 200 ms ago leaves a 300 ms delay before the content
            // appears.
            ThreadUtils.postToMainDelayed(
                {
                    showContentDelayed(
                        fragment
                    )
                },
                500 - useTime
            )
        } else {
            showContent()
        }
    }

    override fun onPause() {
        super.onPause()
        // Makes sure the panel does not stay on the loading view when the fragment pauses.
        hideLoading()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The platform list container hosts the loading overlay; if it is absent, the overlay is
        // never attached.
        listContainer = view.findViewById(android.R.id.list_container)
        contentView = view.findViewById(ViewIds.preferenceContent)
        // Inflated without a parent, so the MATCH_PARENT params given to addView decide its size.
        loadingContainer = LayoutInflater.from(view.context)
            .inflate(R.layout.layout_panel_loading, null).apply {
                initLottieView(this)
            }
        listContainer?.let { container ->
            loadingContainer?.let { loading ->
                container.addView(
                    loading, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
            }
        }
    }

    companion object {
        private const val BUNDLE_PARAM_TYPE = "type"
        private const val BUNDLE_PARAM_PATH = "path"
    }
}
