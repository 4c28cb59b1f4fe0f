/*
 * Drives the text assist overlay by pairing a SuperTextHost view with a TextController, both
 * created on the first attach and linked to each other. The Builder makes one DynamicConfig and
 * the controller up front, so its setters change the same config object the controller holds, and
 * build returns that instance. The expected order is build, attach, start, then pushText or
 * pushData and viewport updates, then stop and release. Before attach the controller is null and
 * most calls do nothing. isStart guards start and stop so that each runs once per cycle.
 */
package com.oplus.supertext

import adapter.AdapterContainer
import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.supertext.SuperTextHost
import assist.SuperTextLayoutListener
import app.supertext.TextController
import com.oplus.supertext.core.data.LinkType
import supertext.floating.ExtractionIconController
import supertext.floating.TrackerPanelController
import app.supertext.track.SuperTextTracker

/**
 * Text assist UI controller
 */
class SuperTextController private constructor(private val config: DynamicConfig) {

    companion object

    private var assistView: SuperTextHost? = null
    private var controller: TextController? = null
    private var cache = AdapterContainer()
    private var isStart: Boolean = false

    /**
     * Creates the host and controller only when they are null, so a later attach with another
     * parent view keeps the first host. The two-way link and the null listener are set again on
     * every call.
     */
    private fun init(context: Context, parentView: ViewGroup, preViewContainer: View, listener: SuperTextLayoutListener?) {
        if (assistView == null) {
            assistView = SuperTextHost.HostFactory.create(context, parentView, preViewContainer, listener, this@SuperTextController.cache, this@SuperTextController.config)
        }
        if (controller == null) {
            // The controller gets the application context, while the host gets the context that
            // was passed in.
            controller = TextController.Factory.create(context.applicationContext, config)
        }
        assistView?.controller = controller
        controller?.setListener(null)
        controller?.setHost(assistView)
    }

    /**
     * when WebVie scroll, you should resize the top
     *
     * @param h
     * @param leftWidth
     */
    fun setViewport(h: Int, leftWidth: Int) {
        if (controller == null) {
            return
        }
        controller?.setTextOffset(h, leftWidth)
    }

    /**
     * when WebView enterScreen, pass the webView's x and y
     *
     * @param surfaceW
     * @param surfaceH
     */
    fun onScrolled(surfaceW: Int, surfaceH: Int) {
        if (controller == null) {
            return
        }
        controller?.setSurfaceSize(surfaceW, surfaceH)
    }

    /**
     * Stops only the controller and leaves isStart true, so a following start returns early until
     * stop is called.
     */
    fun reset() {
        controller?.stop()
    }

    /**
     * pushData
     */
    fun pushData(data: ByteArray?, dataSize: Int, textOffset: Int) {
        pushText(data, null, dataSize, textOffset)
    }

    fun pushText(data: ByteArray?, viewID: String?, dataSize: Int, textOffset: Int) {
        // Text pushed before attach, or with null data, is dropped without notice.
        if (data == null || controller == null) {
            return
        }
        controller?.setText(data, viewID, dataSize, textOffset)
    }

    /**
     * stop
     */
    fun stop() {
        // Acts only after start: it detaches the host view and calls prepare on the controller.
        if (isStart) {
            isStart = false
            assistView?.detach()
            controller?.prepare()
        }
    }

    fun start() {
        if (isStart) {
            return
        }
        // The flag is set even if attach has not run yet. In that case nothing starts, and a later
        // start returns early until stop clears the flag.
        isStart = true
        controller?.start()
        assistView?.invalidateView()
    }

    val selection: TrackerPanelController?
        get() = assistView?.trackerPanelController

    /**
     * setEnabled
     */
    fun setEnabled(flag: Boolean) {
        controller?.setEditable(flag)
    }

    /**
     * isActive
     */
    fun isActive(): Boolean {
        // A null host counts as not attached.
        return assistView?.isAttached == true
    }

    /**
     * release
     */
    fun release() {
        // Frees the host and controller but keeps both references and isStart unchanged.
        assistView?.release()
        controller?.release()
    }

    /**
     * onContextViewChanged
     */
    fun onContextChanged(context: Context) {
        controller?.attach(context)
    }

    val iconController: ExtractionIconController?
        get() = assistView?.extractionIconController

    fun attach(context: Context, decorView: ViewGroup, preView: View) {
        init(context, decorView, preView, null)
    }

    /**
     * setVisible
     */
    fun setVisible(flag: Boolean) {
        // Highlight changes are ignored while the host is not attached.
        if (!isActive()) {
            return
        }
        assistView?.setHighlightEnabled(flag)
    }

    /**
     * isOpened
     */
    fun isOpened(): Boolean {
        return assistView?.isRendering ?: false
    }

    fun setColorMode(isColorful: Boolean, uiStyle: Int) {
        assistView?.setDrawingState(isColorful, uiStyle)
    }

    /**
     * Text assist configuration
     * @property context
     * @constructor Create empty Builder
     */
    class Builder(private val context: Context) {

        /**
         * The controller below receives this same config object, so every builder setter changes
         * what the controller reads.
         */
        private val config = DynamicConfig()
        private val controller = SuperTextController(config)

        fun enableDebug(enableDebug: Boolean): Builder {
            config.setDebugEnabled(enableDebug)
            return this
        }

        fun enableNetwork(enableNetwork: Boolean): Builder {
            config.setNetworkEnabled(enableNetwork)
            return this
        }

        fun enableAutoRefresh(autoRefresh: Boolean): Builder {
            config.setAutoRefresh(autoRefresh)
            return this
        }

        fun enableLinkPreview(autoRefresh: Boolean): Builder {
            config.setLinkPreviewEnabled(autoRefresh)
            return this
        }

        fun addLinkType(linkType: LinkType): Builder {
            config.getLinkTypes().add(linkType)
            return this
        }

        /**
         * Set text assist timeouts
         * @param aiTimeout
         * @param linkTimeout
         * @param ocrTimeout
         * @return Builder
         */
        fun setTimeouts(aiTimeout: Long, linkTimeout: Long, ocrTimeout: Long): Builder {
            // Slots 0, 1 and 2 of the config timeouts array hold the AI, link and OCR timeouts.
            config.getTimeouts()[0] = aiTimeout
            config.getTimeouts()[1] = linkTimeout
            config.getTimeouts()[2] = ocrTimeout
            return this
        }

        /**
         * Build text assist controller
         * @return SuperTextController
         */
        fun build(): SuperTextController {
            // The tracker is switched on or off from the config, and it is initialised with the
            // application context only when tracking is enabled.
            SuperTextTracker.setTrackEnable(config.isTrackingEnabled())
            if (config.isTrackingEnabled()) {
                SuperTextTracker.init(context.applicationContext)
            }
            // Returns the instance made with the builder, so calling build twice gives the same
            // controller.
            return controller
        }
    }
}
