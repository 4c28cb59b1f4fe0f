/*
 * Shows a pair of tappable source and target language labels with a swap button between them, kept
 * in step with the shared LanguageManager. While attached to a window it listens for language
 * changes and connectivity broadcasts, and both routes post applyLanguages to the main thread,
 * which rewrites the labels and the swap icon and then equalizes the label widths. Tapping a label
 * marks it selected, tints its trailing arrow and opens a LanguagePicker whose dismissal clears
 * the selection. Tapping the swap button slides the labels past each other while the manager swaps
 * its pair. Before either action, syncLanguages writes the languages the labels show back into the
 * manager if the two disagree.
 */
package com.oplus.scanner.ui.translate.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import bitmap.DrawableTinter
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.scanner.common.utils.setAccessibilityTextRes
import com.oplus.scanner.common.utils.ClickGuard
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.ui.translate.TranslateDimenIds
import com.oplus.scanner.ui.translate.TranslateDrawableIds
import com.oplus.scanner.unit.translate.engine.language.Language
import com.oplus.scanner.unit.translate.engine.language.LanguageListener
import com.oplus.scanner.unit.translate.engine.language.LanguageManager
import com.oplus.scanner.unit.translate.engine.picker.LanguagePicker
import com.oplus.scanner.unit.translate.widget.MarqueeTextView
import res.ids.DimenIds
import res.ids.StringIds
import views.LayoutIds
import views.ViewIds

/**
 * Language switcher view.
 */
class LanguageSwitcher : FrameLayout, View.OnClickListener, LanguageListener, LanguagePicker.DismissListener {
    companion object {
        private const val TAG = "LanguageSwitcher"
    }

    private val languageManager: LanguageManager by lazy { LanguageManager.getInstance() }
    /**
     * Pixel padding read once at construction and added on top of the wider measured text in
     * applyTextWidths; toInt drops any fraction.
     */
    private val extraPadding = context.resources.getDimension(DimenIds.languageTextPadding).toInt()

    private lateinit var languageLt: FrameLayout
    private lateinit var fromView: MarqueeTextView
    private lateinit var toView: MarqueeTextView
    private lateinit var switchView: ImageView

    /**
     * Guards startSlideAnimation against overlapping slides; it is set before the animations start
     * and cleared only by the end listener of the target label's animation.
     */
    private var animating = false
    /**
     * Holds the last canSwitch result from updateSwitchIcon; while false the swap button does
     * nothing.
     */
    private var isForward = true
    /**
     * Passed to LanguagePicker.show, so a change only affects pickers opened afterwards.
     */
    private var needKeyBack = false
    /**
     * When false, dispatchTouchEvent returns false without calling super, so no child sees the
     * touch and no click of any kind can happen.
     */
    private var switcherEnabled = true

    /**
     * The picker opened by the last showPicker, or null after dismissPicker.
     */
    private var languagePicker: LanguagePicker? = null

    /**
     * Name resource last written to fromView by applyLanguages, 0 before that; syncLanguages maps
     * it back to a code to compare the label with the manager.
     */
    @StringRes
    private var fromLanguageResId = 0

    @StringRes
    private var toLanguageResId = 0

    /**
     * Last seen connectivity state: null before any broadcast and also when there is no active
     * network; only a change triggers a relabel.
     */
    private var connected: Boolean? = null
    private var receiverFilter: IntentFilter? = null

    /**
     * The views are bound here, so every lateinit view is set before any other method of the
     * instance can run.
     */
    constructor(context: Context) : super(context) {
        initViews()
    }

    /**
     * The label texts are not set here; they arrive from applyLanguages once a language change is
     * delivered. The !! on each lookup throws if the inflated layout lacks that id.
     */
    private fun initViews() {
        // view
        addView(
            LayoutInflater.from(context).inflate(LayoutIds.languageSwitcher, null),
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.CENTER })
        // binding
        fromView = findViewById(ViewIds.fromLanguage)!!
        toView = findViewById(ViewIds.toLanguage)!!
        languageLt = findViewById(ViewIds.languageLayout)!!
        switchView = findViewById(ViewIds.switchLanguage)!!

        switchView.setAccessibilityTextRes(StringIds.switchLanguageDescription)

        switchView.setOnClickListener(this)
        fromView.setOnClickListener(this)
        toView.setOnClickListener(this)

        // initial status
        fromView.isSelected = false
        toView.isSelected = false
        fromView.setCompoundDrawablesWithIntrinsicBounds(
            null, null, context.resources.getDrawable(TranslateDrawableIds.triangleDown), null
        )
        toView.setCompoundDrawablesWithIntrinsicBounds(
            null, null, context.resources.getDrawable(TranslateDrawableIds.triangleDown), null
        )
        updateBackground()
        fromView.setTextColor(
            ContextCompat.getColor(context, TranslateDrawableIds.languageTextColor)
        )
        toView.setTextColor(
            ContextCompat.getColor(context, TranslateDrawableIds.languageTextColor)
        )
    }

    /**
     * Does nothing beyond clearing the field when no picker is open.
     */
    fun dismissPicker() {
        languagePicker?.dismissDialogs()
        languagePicker = null
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        LogUtils2.logDebug(TAG, "setVisibility:$visibility")
        // Becoming visible re-runs the width pass, because applyTextWidths skips any pass made
        // while the layout has no measured width.
        if (visibility == VISIBLE) {
            refreshWidths()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Listener and receiver are added here and removed in onDetachedFromWindow, so each attach
        // is balanced by one detach.
        languageManager.addLanguageListener(this)
        refreshWidths()
        registerNetworkReceiver()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        languageManager.removeLanguageListener(this)
        unregisterNetworkReceiver()
    }

    override fun onLanguageChanged() {
        // Work is posted because the manager and the network receiver may call this off the main
        // thread; onLanguageReset takes the same path.
        ThreadUtils.postToMain { applyLanguages() }
    }

    override fun onLanguageReset() {
        onLanguageChanged()
    }

    fun refreshWidths() {
        // Posted so it runs after the current main-thread message, for example after a text change
        // has been applied.
        ThreadUtils.postToMain { applyTextWidths() }
    }

    // Gives both labels the width of the wider text so the swap animation stays aligned.
    private fun applyTextWidths() {
        // Example: from text 60 px, to text 90 px and extraPadding 16 px give both labels a width
        // of 106 px.
        if (languageLt.measuredWidth > 0) {
            val fromWidth = fromView.paint.measureText(fromView.text.toString()).toInt()
            val width = maxOf(fromWidth, toView.paint.measureText(toView.text.toString()).toInt()) + extraPadding
            fromView.setWidth(width)
            toView.setWidth(width)
        }
    }

    fun setNeedKeyBack(needKeyBack: Boolean) {
        this.needKeyBack = needKeyBack
    }

    override fun onDismiss(dismissed: Boolean) {
        // The selection is cleared whatever the dismissed flag says.
        resetSelection()
    }

    fun setSwitcherEnable(enable: Boolean) {
        switcherEnabled = enable
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        return if (switcherEnabled) {
            super.dispatchTouchEvent(event)
        } else {
            false
        }
    }

    fun updateBackground() {
        fromView.setBackgroundDrawable(context.resources.getDrawable(TranslateDrawableIds.languageBackground))
        toView.setBackgroundDrawable(context.resources.getDrawable(TranslateDrawableIds.languageBackground))
    }

    fun applyLayoutDirection() {
        // Reads the RTL flag from the current configuration. RTL forces right-to-left text and
        // layout with no end margin; otherwise both follow the locale and the end margin is
        // switcherMarginEnd. Either way the layout params are replaced by a full-width
        // COUIToolbar.LayoutParams, and any open picker is closed afterwards.
        if ((resources.configuration.screenLayout and Configuration.SCREENLAYOUT_LAYOUTDIR_MASK) == Configuration.SCREENLAYOUT_LAYOUTDIR_RTL) {
            textDirection = View.TEXT_DIRECTION_RTL
            layoutDirection = View.LAYOUT_DIRECTION_RTL
            layoutParams = COUIToolbar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
                marginEnd = 0
            }
        } else {
            textDirection = View.TEXT_DIRECTION_LOCALE
            layoutDirection = View.LAYOUT_DIRECTION_LOCALE
            layoutParams = COUIToolbar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
                marginEnd = context.resources.getDimensionPixelSize(TranslateDimenIds.switcherMarginEnd)
            }
        }
        updateBackground()
        dismissPicker()
    }

    override fun onClick(view: View?) {
        // ClickGuard drops clicks that come too quickly after the last one.
        if (ClickGuard.isRapidClick()) {
            return
        }

        when (view?.id) {
            ViewIds.switchLanguage -> {
                startSlideAnimation()
            }

            ViewIds.fromLanguage -> {
                showPicker(true)
            }

            else -> {
                // Only three views have this listener, so this branch serves toView and opens the
                // target picker.
                showPicker(false)
            }
        }
    }

    /**
     * Restores the look set in initViews: neither label selected, both with the plain down arrow.
     */
    fun resetSelection() {
        fromView.isSelected = false
        toView.isSelected = false
        fromView.setCompoundDrawablesWithIntrinsicBounds(
            null, null, context.resources.getDrawable(TranslateDrawableIds.triangleDown), null
        )
        toView.setCompoundDrawablesWithIntrinsicBounds(
            null, null, context.resources.getDrawable(TranslateDrawableIds.triangleDown), null
        )
    }

    fun selectFromView() {
        fromView.isSelected = true
        toView.isSelected = false
        updateSelectedView(fromView)
    }

    fun selectToView() {
        fromView.isSelected = false
        toView.isSelected = true
        updateSelectedView(toView)
    }

    private fun showPicker(forSource: Boolean) {
        // Makes the manager hold the languages the labels show before the picker opens, without
        // swapping them.
        syncLanguages(false)

        if (forSource) {
            selectFromView()
        } else {
            selectToView()
        }

        // A new picker is built on every call; its dismissal comes back through onDismiss.
        languagePicker = LanguagePicker(context).also {
            it.show(forSource, needKeyBack)
            it.setDismissListener(this)
        }
    }

    private fun startSlideAnimation() {
        // No slide when the current pair cannot be switched or a slide is still running.
        if (!isForward) {
            return
        }
        if (animating) {
            return
        }
        // Only the manager is swapped here; the label texts change through applyLanguages.
        syncLanguages(true)
        animating = true

        // Each label starts drawn at the other's x and slides back to its own place in 200 ms.
        // Example: fromView.x 0 and toView.x 150 start fromView offset by +150 and toView by -150,
        // both ending at 0. TranslateAnimation moves only the drawing, not the layout.
        val fromDx: Float = toView.x - fromView.x
        val toDx: Float = 0f
        val fromAnim = TranslateAnimation(fromDx, toDx, 0f, 0f).apply {
            duration = 200
        }

        val toFromDx: Float = fromView.x - toView.x
        val toToDx: Float = 0f
        val toAnim = TranslateAnimation(toFromDx, toToDx, 0f, 0f).apply {
            duration = 200
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                // Both animations share one duration, so the flag is cleared when the
                // later-started one ends.
                override fun onAnimationEnd(animation: Animation) {
                    animating = false
                }
            })
        }

        fromView.startAnimation(fromAnim)
        toView.startAnimation(toAnim)
    }

    private fun applyLanguages() {
        // Resource ids are kept so syncLanguages can detect labels that differ from the manager.
        fromLanguageResId = languageManager.fromLanguage.nameResId
        toLanguageResId = languageManager.toLanguage.nameResId

        fromView.setText(fromLanguageResId)
        toView.setText(toLanguageResId)

        updateSwitchIcon()

        // Queued behind the text change; refreshWidths posts again, so the width pass runs two
        // main-thread messages later.
        toView.post { refreshWidthsDeferred() }
    }

    private fun updateSwitchIcon() {
        val forward = languageManager.canSwitch(languageManager.fromLanguage, languageManager.toLanguage)
        if (forward) {
            this.switchView.setImageResource(TranslateDrawableIds.switchActive)
        } else {
            this.switchView.setImageResource(TranslateDrawableIds.switchInactive)
        }
        // Also gates startSlideAnimation.
        isForward = forward
    }

    private fun refreshWidthsDeferred() {
        refreshWidths()
    }

    private fun updateSelectedView(view: MarqueeTextView) {
        // The selected label's arrow is tinted with the colour its colour list gives for the
        // selected state; the other label gets the plain arrow.
        val wrapped = getTintedDrawable(getSelectedTextColor(view))
        val triangle = getTriangleDownDrawable()

        if (view === this.fromView) {
            fromView.setCompoundDrawablesWithIntrinsicBounds(null, null, wrapped, null)
            toView.setCompoundDrawablesWithIntrinsicBounds(null, null, triangle, null)
        } else {
            fromView.setCompoundDrawablesWithIntrinsicBounds(null, null, triangle, null)
            toView.setCompoundDrawablesWithIntrinsicBounds(null, null, wrapped, null)
        }

        // Re-tinted from the label's current text colour on the next message and again 80 ms
        // later, so the arrow follows the colour the label ends up drawing.
        view.post { updateSelectedDrawable(view) }
        view.postDelayed({ updateSelectedDrawable(view) }, 80)
    }

    private fun updateSelectedDrawable(view: MarqueeTextView) {
        // A label detached before the delayed run is left untouched.
        if (!view.isAttachedToWindow) {
            return
        }

        val wrapped = getTintedDrawable(view.currentTextColor)

        if (view === fromView) {
            fromView.setCompoundDrawablesWithIntrinsicBounds(null, null, wrapped, null)
        } else {
            toView.setCompoundDrawablesWithIntrinsicBounds(null, null, wrapped, null)
        }
    }

    private fun getSelectedTextColor(view: TextView): Int {
        val color = view.textColors
        // Looks up the selected state in the colour list, falling back to the current colour when
        // there is no list or no matching entry. Example: a list of selected blue and default grey
        // yields blue before the label has redrawn.
        return color?.getColorForState(
            SELECTED_STATE_SET, view.currentTextColor
        ) ?: view.currentTextColor
    }

    private fun getTintedDrawable(color: Int): Drawable {
        return DrawableTinter.tint(context, color)
    }

    private fun syncLanguages(needSwitchLanguage: Boolean) {
        LogUtils2.logDebug(TAG, "checkAndUpdateLanguages needSwitchLanguage=$needSwitchLanguage")
        val fromLanguage = Language.fromNameResId(fromLanguageResId)?.code
        val toLanguage = Language.fromNameResId(toLanguageResId)?.code
        val sourceLanguage = languageManager.fromLanguage.code
        val targetLanguage = languageManager.toLanguage.code

        // Only when both label codes are known and either differs from the manager. With a swap
        // the label pair is written reversed, then saved and notified; without one it is written
        // as shown with no save or notify. Example: labels A to B and manager C to B become B to A
        // on a swap.
        if (fromLanguage != null && toLanguage != null && (fromLanguage != sourceLanguage || toLanguage != targetLanguage)) {
            LogUtils2.logDebug(TAG, "checkAndUpdateLanguages need update languages")
            if (needSwitchLanguage) {
                languageManager.setFromLanguageCode(toLanguage)
                languageManager.setToLanguageCode(fromLanguage)
                languageManager.saveAndNotifyChanged()
            } else {
                languageManager.setFromLanguageCode(fromLanguage)
                languageManager.setToLanguageCode(toLanguage)
            }
            // Returning here keeps swapLanguages from reversing the pair a second time.
            return
        }

        if (needSwitchLanguage) {
            // Reached when the labels match the manager or a label code is unknown.
            languageManager.swapLanguages()
        }
    }

    private fun getTriangleDownDrawable(): Drawable =
        ContextCompat.getDrawable(
            context, TranslateDrawableIds.triangleDown
        ) ?: ColorDrawable(Color.TRANSPARENT)

    private fun registerNetworkReceiver() {
        receiverFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        try {
            // A failed registration is logged rather than thrown.
            context.registerReceiver(networkReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED)
        } catch (throwable: Throwable) {
            LogUtils2.logError(TAG, "registerNetworkReceiver error ${throwable.message}")
        }
    }

    private fun unregisterNetworkReceiver() {
        try {
            receiverFilter = null
            // Unregistering a receiver that is not registered throws, for example after a failed
            // registration; that is caught and logged.
            context.unregisterReceiver(networkReceiver)
        } catch (throwable: Throwable) {
            LogUtils2.logError(TAG, "unRegisterNetworkReceiver error ${throwable.message}")
        }
    }

    private val networkReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo
            // Null when there is no active network, which counts as a distinct state.
            val isConnected = networkInfo?.isConnectedOrConnecting

            // Example: null then true relabels once, a repeated true does nothing, and a later
            // null relabels again.
            if (connected != isConnected) {
                connected = isConnected
                onLanguageChanged()
            }
        }
    }
}
