/*
 * Builds, shows and returns a SuperTextListWindow for a list of deep-link items anchored to
 * archView. First it splits the items' nlpKey values by type and reports them to SuperTextTracker.
 * It then attaches a DeepLinkMenuItemClickListener holding the same window, items, msg and action.
 * Window setup follows: the item list, dismissal on outside touches, an optional layout type and a
 * height cap for long lists. Blur can only be turned on after show.
 */
package com.oplus.supertext.core.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.View
import com.garberex.appcompat.uiutil.AnimLevel
import com.oplus.supertext.core.view.supertext.SuperTextListWindow
import com.oplus.supertext.ostatic.DimenRes
import supertext.link.LinkActionListener
import app.popup.DeepLinkMenuItemClickListener
import app.popup.DeepLinkPopupItem
import app.supertext.track.SuperTextTracker

object PopMenuUtils {

    @SuppressLint("UseCompatLoadingForDrawables")
    fun showPopMenu(
        context: Context,
        items: List<DeepLinkPopupItem>,
        windowLayoutType: Int,
        archView: View,
        msg: String,
        action: LinkActionListener
    ): SuperTextListWindow {
        // Type 3 items go to showType and every other type to infoType; each list is reported in
        // its toString form, e.g. "[a, b]".
        val showType = ArrayList<String>()
        val infoType = ArrayList<String>()
        items.forEach {
            if (it.type == 3) {
                showType.add(it.nlpKey)
            } else {
                infoType.add(it.nlpKey)
            }
        }
        SuperTextTracker.reportNlpOperation(showType.toString(), infoType.toString(), context.packageName)
        val superTextWindow = SuperTextListWindow(context)
        val itemListener = DeepLinkMenuItemClickListener(
            context,
            items,
            superTextWindow,
            msg,
            action
        )

        superTextWindow.setOnItemClickListener(itemListener)
        superTextWindow.itemList = items
        superTextWindow.setDismissTouchOutside(true)
        // Int.MAX_VALUE leaves the window's own layout type in place.
        if (windowLayoutType != Int.MAX_VALUE) {
            superTextWindow.setWindowLayoutType(windowLayoutType)
        }

        // With nine or more items, the height is fixed to listWindowMaxHeight and a fading scroll
        // bar is enabled; eight or fewer keep the default height.
        if (items.size > 8) {
            superTextWindow.setContentHeight(context.resources.getDimensionPixelSize(DimenRes.listWindowMaxHeight))
            superTextWindow.listView.isVerticalScrollBarEnabled = true
            superTextWindow.listView.isScrollbarFadingEnabled = true
        }

        superTextWindow.show(archView)
        // Blur needs an SDK above TIRAMISU, P1.h_2.a() returning true, and a level equal to
        // HIGN_END or MID_END.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU && P1.h_2.a()) {
            val level = P1.i_2.g()
            SuperTextLog.info("PopMenuUtils", "AnimLevel value=$level ")
            if (level == AnimLevel.HIGN_END.b() || level == AnimLevel.MID_END.b()) {
                superTextWindow.setUseBackgroundBlur(true)
            }
        }
        return superTextWindow
    }
}
