package com.oplus.imageengine.utils

import android.content.Context
import com.oplus.supertext.core.utils.TipsPreferences

/**
 * The selection guide's state: -1 not decided yet, 1 show the guide, 0 don't. Once 0 it stays 0,
 * and a guide that the user dismissed is not shown again.
 */
object TipsStateHelper {
    fun updateState(context: Context, state: Int): Int =
        if (state == 0 || TipsPreferences.isGuideDismissed(context)) 0 else 1
}
