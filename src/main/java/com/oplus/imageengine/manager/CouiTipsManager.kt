/*
 * Shows a one-time guidance tooltip anchored to a text layout and records in preferences when the
 * user has dealt with it. `updateTips` asks `TipsStateHelper` for a new state from the cached
 * `tipState` and calls `showTips` only when that state is 1. `showTips` sets up the lazily created
 * `COUIToolTips` and shows it. A touch interceptor sets `touchedInside`, and the dismiss listener
 * reads it. A dismissal that follows such a touch sets `tipState` to 0, saves the guide as
 * dismissed and turns off the guide on the `SuperTextView`. `removeTips` clears `touchedInside`
 * before closing, so a removal made in code is not saved as a user dismissal.
 */
package com.oplus.imageengine.manager

import android.content.Context
import android.view.View
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.imageengine.utils.TipsStateHelper
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.core.utils.TipsPreferences
import com.oplus.supertext.core.view.supertext.SuperTextView
import com.oplus.supertext.ostatic.R

internal class CouiTipsManager(private val context: Context) {

    /**
     * Starts at -1 before any update. Each `updateTips` call replaces it with the helper's result,
     * and the dismiss listener sets it to 0.
     */
    var tipState: Int = -1
        private set

    /**
     * Lets the dismiss listener tell a dismissal after the user touched the tooltip apart from any
     * other dismissal.
     */
    private var touchedInside = false

    /**
     * Created on first access and then reused for every show, so listeners set in `showTips`
     * replace the ones from the previous show.
     */
    private val tooltips: COUIToolTips by lazy {
        COUIToolTips(context)
    }

    fun removeTips() {
        SuperTextLog.info(TAG, "removeCOUIToolTips")
        if (tooltips.isShowing) {
            try {
                // Cleared before closing so that, if the dismiss listener fires, it does not save
                // the guide as dismissed or disable the guide.
                touchedInside = false
                // Dismiss through the tooltip's private dismissPopupWindow method
                val method = tooltips.javaClass.getDeclaredMethod("dismissPopupWindow")
                method.isAccessible = true
                method.invoke(tooltips)
            } catch (e: Exception) {
                // Any failure while looking up or invoking the method falls back to the public
                // `dismiss` call.
                tooltips.dismiss()
                SuperTextLog.error(TAG, "invoke dismissPopupWindow error!")
            }
        }
    }

    fun updateTips(superTextLayout: View?, superTextView: SuperTextView?) {
        if (superTextView == null || superTextLayout == null) {
            return
        }
        tipState = TipsStateHelper.updateState(context, tipState)
        if (tipState == 1) {
            SuperTextLog.info(TAG, "need show tips")
            showTips(superTextLayout, superTextView)
        } else SuperTextLog.info(TAG, "not need show tips")
    }

    private fun showTips(
        superTextLayout: View?,
        superTextView: SuperTextView
    ) {
        if (superTextLayout != null &&
            !tooltips.isShowing
        ) {
            SuperTextLog.info(TAG, "start show mCOUIToolTips SuperTextLayout")
            tooltips.apply {
                // Outside touches do not close the tooltip, so the flag is set only through the
                // touch interceptor.
                setDismissOnTouchOutside(false)
                setContent(context.resources.getString(R.string.long_press_and_swipe_to_select_text))
                setOnDismissListener {
                    if (touchedInside) {
                        tipState = 0
                        TipsPreferences.setGuideDismissed(context, true)
                        superTextView.setEnableGuide(false)
                    }
                }
                setTouchInterceptor { _, _ ->
                    touchedInside = true
                    SuperTextLog.info(TAG, "onTouch couiToolTips in SuperTextLayout")
                    // Returning false leaves the touch to the popup's normal handling; the
                    // interceptor only records that a touch happened.
                    false
                }
                // The count goes up before the attach check below, so a call whose layout is
                // detached is counted even though nothing is shown.
                val showCount = TipsPreferences.getShowCount(context)
                TipsPreferences.setShowCount(context, showCount + 1)
            }
            if (superTextLayout.isAttachedToWindow) {
                tooltips.showWithDirection(superTextLayout, 4)
            }
        }
    }

    companion object {

        private const val TAG: String = "CouiTipsManager"
    }

}
