package com.oplus.docscanner.ui.document.scandoc.list

import android.os.CountDownTimer
import android.view.View
import androidx.fragment.app.Fragment
import res.IdRes

/**
 * Hides the saved-document list's percentage text a moment after it was last shown.
 */
class PercentageCountDownTimer(private val fragment: Fragment) : CountDownTimer(1000L, 1000L) {
    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        fragment.view?.findViewById<View>(IdRes.percentageText)?.visibility = View.GONE
    }
}
