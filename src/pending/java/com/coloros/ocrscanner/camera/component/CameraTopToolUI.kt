/*
 * Builds and drives the camera screen's top toolbar, which holds a shortcut button and a
 * shopping-history button. The constructor wires click handling and, unless a persisted flag says
 * the hint was dismissed earlier, prepares a tooltip anchored to the shortcut button.
 * updateVisibility hides the shortcut button when the shortcut query returns entries; otherwise it
 * shows the button and posts the tooltip. The receiver set up by registerReceiver also hides the
 * button, and release must undo that registration and close a tooltip that is still showing.
 * rotateTopTool and rotateIcons turn the bar, its icons and the tooltip to follow device
 * orientation.
 */
package com.coloros.ocrscanner.camera.component

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ShortcutInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.coloros.ocrscanner.R
import com.coloros.ocrscanner.camera.CameraActivity
import com.coloros.ocrscanner.shopping.history.ShopHistoryActivity
import com.coloros.ocrscanner.shortcut.ShortcutHelper
import com.coloros.ocrscanner.shortcut.ShortcutQuery
import com.coloros.ocrscanner.utils.BlackListStore
import com.coloros.ocrscanner.utils.ClickUtils
import com.coloros.ocrscanner.utils.DeviceUtils
import com.coloros.ocrscanner.utils.DisplayUtils
import com.coloros.ocrscanner.utils.LogUtils
import com.coloros.ocrscanner.utils.StatisticsUtils
import com.coloros.ocrscanner.view.RotateImageView
import com.garberex.appcompat.tooltips.COUIToolTips

class CameraTopToolUI(
    val mActivity: CameraActivity,
    val mShortCutManager: ShortcutHelper
) : View.OnClickListener {
    private val tag: String = "CameraTopToolUI"
    /**
     * Because a root is passed, inflate attaches the layout to main_layout and returns that root,
     * so the lookups below search the whole main layout.
     */
    private val mView: View = LayoutInflater.from(mActivity)
        .inflate(
            R.layout.camera_view_top_tool,
            mActivity.findViewById<ViewGroup>(R.id.main_layout)
        )
    private val topToolView: View

    private val shortcutIcon: RotateImageView = mView.findViewById(R.id.iv_shortcut)
    private val pailitaoHistoryIcon: RotateImageView = mView.findViewById(R.id.iv_pailitao_history)


    /**
     * The action is not checked, so any broadcast matching the filter from registerReceiver hides
     * the shortcut button.
     */
    private val pinShortcutReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            LogUtils.debug(tag, "onReceive pin shortcut")
            shortcutIcon.visibility = View.GONE
        }
    }

    private var mCOUIToolTips: COUIToolTips? = null
    /**
     * Mirrors the persisted flag and gates showing and rotating the tooltip.
     */
    private var tipDismissed: Boolean =false

    init {
        topToolView = mView.findViewById(R.id.top_tool)
        if (DeviceUtils.DisplayHelper.isPad()) {
            // The cast throws ClassCastException unless the bar's parent supplies RelativeLayout
            // parameters.
            val params = topToolView.layoutParams as RelativeLayout.LayoutParams
            params.topMargin = mActivity.resources.getDimensionPixelSize(R.dimen.dp_48)
        }
        shortcutIcon.setOnClickListener(this)
        pailitaoHistoryIcon.setOnClickListener(this)

        // The tooltip is created only while the hint has never been dismissed; otherwise
        // mCOUIToolTips stays null and every later tooltip step is skipped.
        tipDismissed =  BlackListStore.isTipDismissed(mActivity.applicationContext)
        if(!tipDismissed){
            mCOUIToolTips = COUIToolTips(mActivity)
            mCOUIToolTips?.let {
                it.setContent(mActivity.resources.getString(R.string.add_shortcut))
                it.setDismissOnTouchOutside(true)
            //setup listener
                it.setOnDismissListener{
                    onTipDismissed()
                }
            }
        }

    }

    /**
     * Updates memory and the store together, so this instance stops showing the tooltip and the
     * next construction skips creating it.
     */
    private fun onTipDismissed(){
        this.tipDismissed = true
        BlackListStore.setTipDismissed(mActivity, true)
    }

    private fun showTips(){
        mCOUIToolTips?.let {
            // The store is reset to "not dismissed" before showing, so a dismissal only sticks
            // once the dismiss listener fires again.
            BlackListStore.setTipDismissed(mActivity, false)
            val isRTL = DeviceUtils.DisplayHelper.isLayoutRtl(mActivity)
            // Right-to-left layouts use the direction-aware show call; other layouts use the
            // default placement.
            if (isRTL) {
                it.showWithDirection(shortcutIcon, 128, true)
            } else {
                it.show(shortcutIcon)
            }
            BlackListStore.setTipShown(mActivity, true);
        }
    }

    fun release() {
        // Context.unregisterReceiver throws IllegalArgumentException if registerReceiver was not
        // called first.
        mActivity.unregisterReceiver(pinShortcutReceiver)
        mCOUIToolTips?.let {
            if(it.isShowing){
                // The private dismissPopupWindow is looked up and invoked by reflection; if either
                // step fails, the public dismiss is used instead.
                val result = runCatching {
                    val method = it.javaClass.getDeclaredMethod("dismissPopupWindow").apply {
                        isAccessible = true
                    }
                    method.invoke(it)
                }
                if(result.isFailure){
                    it.dismiss()
                    LogUtils.debug(tag, "invoke dismissPopupWindow error in CameraTopToolUI!")
                }
            }
        }

    }

    /**
     * Listens for all six scanner actions plus ACTION_CREATE_SHORTCUT.
     */
    fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("coloros.intent.action.TOPIC_SCANNER")
        intentFilter.addAction("coloros.intent.action.CAMERA_SCANNER")
        intentFilter.addAction("coloros.intent.action.CODE_SCANNER")
        intentFilter.addAction("coloros.intent.action.OBJECT_SCANNER")
        intentFilter.addAction("coloros.intent.action.DOCUMENT_SCANNER")
        intentFilter.addAction("coloros.intent.action.SHOPPING_SCANNER")
        intentFilter.addAction(Intent.ACTION_CREATE_SHORTCUT)
        mActivity.registerReceiver(pinShortcutReceiver, intentFilter)
    }

    /**
     * Animates both icons to the given angle.
     */
    fun rotateIcons(degree: Int) {
        shortcutIcon.rotateTo(degree, true)
        pailitaoHistoryIcon.rotateTo(degree, true)
    }

    fun rotateTopTool(degree: Int, rootView: View) {
        topToolView.resetPivot()
        // The pivot is measured from the root's pivot; for example, a root pivotY of 1000 and a
        // bar pivotY of 60 give 940.
        topToolView.pivotY = rootView.pivotY - topToolView.pivotY
        // Device angles map to opposite view rotations (90 to 270, 270 to 90); any other degree
        // leaves rotation and translation unchanged.
        when (degree) {
            0 -> {
                topToolView.rotation = 0f
                topToolView.translationY = 0f
            }
            90 -> {
                topToolView.rotation = 270f
                if (DisplayUtils.isGestureMode()) {
                    // Moves the bar toward the bottom edge by screen height minus bar height plus
                    // dp_10. For example, 2400 − 120 + 30 = 2310, and the navigation bar height is
                    // also subtracted in gesture mode.
                    topToolView.translationY = DisplayUtils.getScreenHeight().toFloat() - topToolView.height + mActivity.resources.getDimensionPixelSize(R.dimen.dp_10) - DisplayUtils.getNavigationBarHeight()
                } else {
                    topToolView.translationY = DisplayUtils.getScreenHeight().toFloat() - topToolView.height + mActivity.resources.getDimensionPixelSize(R.dimen.dp_10)
                }
            }
            270 -> {
                topToolView.rotation = 90f
                if (DisplayUtils.isGestureMode()) {
                    // Lifts the bar by dp_2, plus the navigation bar height in gesture mode.
                    topToolView.translationY = -(mActivity.resources.getDimensionPixelSize(R.dimen.dp_2) + DisplayUtils.getNavigationBarHeight())
                    .toFloat()
                } else {
                    topToolView.translationY = -mActivity.resources.getDimensionPixelSize(R.dimen.dp_2)
                        .toFloat()
                }
            }
        }

        // Only a tooltip that is showing and not dismissed is rotated. Its pivotX is offset by the
        // root's pivotX, and its pivotY follows the bar's scheme.
        if(!tipDismissed){
            mCOUIToolTips?.let {
                if(it.isShowing){
                    it.contentView.let { contentView ->
                        contentView.resetPivot()
                        contentView.pivotX -= rootView.pivotX
                        contentView.pivotY = rootView.pivotY - it.contentView.pivotY
                    }

                    when (degree) {
                        0 -> {
                            it.contentView.let { contentView ->
                                contentView.rotation = 0f
                                contentView.translationY = 0f
                            }
                        }
                        90 -> {
                            it.contentView.let { contentView ->
                                contentView.rotation = 270f
                                // At 90 degrees, the tooltip content is also lifted by dp_168.
                                contentView.translationY = - mActivity.resources.getDimensionPixelSize(R.dimen.dp_168).toFloat()
                            }
                        }
                        270 -> {
                            it.contentView.let { contentView ->
                                contentView.rotation = 90f
                                contentView.translationY = 0f
                            }
                        }
                    }

                }
            }
        }
        // The shortcut helper receives the same angle with animation enabled.
        mShortCutManager.rotate(degree, true)
    }

    fun updateVisibility() {
        // Shortcuts are queried fresh on each call.
        val shopQuery = ShortcutQuery(mActivity.applicationContext)
        val shortcuts: List<ShortcutInfo>? = shopQuery.getShortcuts()
        if (shortcuts != null && shortcuts.isNotEmpty()) {
            shortcutIcon.visibility = View.GONE
        } else {
            shortcutIcon.visibility = View.VISIBLE

            // show tips if they have never been dismissed
            if(!tipDismissed){
                // Posting defers showTips to a later UI-thread pass, after the visibility change
                // on the anchor has been applied.
                shortcutIcon.post {
                    showTips()
                }
            }
        }
        // The history button appears only at menu index 4, the index the click handler maps to the
        // shopping action.
        pailitaoHistoryIcon.visibility = if (mActivity.getMenuIndex() == 4) View.VISIBLE else View.GONE
    }

    fun updateHistoryVisibility(newState: Int) {
        // Uses the same index-4 rule for a state supplied by the caller.
        pailitaoHistoryIcon.visibility = if (newState == 4) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_shortcut -> {
                // Repeated taps rejected by the fast-click check do nothing.
                if (ClickUtils.isFastClick()) return
                // Indexes 3 and 5 both map to the document action; any index outside 0–5 creates
                // no shortcut.
                val action = when (mActivity.getMenuIndex()) {
                    0 -> "coloros.intent.action.CAMERA_SCANNER"
                    1 -> "coloros.intent.action.CODE_SCANNER"
                    2 -> "coloros.intent.action.OBJECT_SCANNER"
                    3 -> "coloros.intent.action.DOCUMENT_SCANNER"
                    4 -> "coloros.intent.action.SHOPPING_SCANNER"
                    5 -> "coloros.intent.action.DOCUMENT_SCANNER"
                    else -> null
                }
                action?.let {
                    this.mShortCutManager.createShortcut(it)
                }
            }

            R.id.iv_pailitao_history -> {
                if (ClickUtils.isFastClick()) return
                // The statistic is recorded on every accepted tap, even when the menu index is not
                // 4 and no history screen opens.
                StatisticsUtils.onEvent(mActivity, "shopping_history")
                when (mActivity.getMenuIndex()) {
                    4 -> {
                        val intent = Intent(mActivity, ShopHistoryActivity::class.java)
                        mActivity.startActivity(intent)
                    }
                }
            }
        }
    }
}
