package uistate

import android.os.Bundle
import broadcast.BroadcastHelper

/**
 * Tells the camera home screen whether a page is taking input: the page's shutter, its tab bar
 * scrolling and its actions, through the "set_main_status" event that the home screen listens to.
 */
object UiStateManager {

    fun setInteractiveState(interactive: Boolean, tabsEnabled: Boolean, actionsEnabled: Boolean) {
        BroadcastHelper.sendEvent("set_main_status", Bundle().apply {
            putBoolean("is_shutter_enable", interactive)
            putBoolean("is_tab_scrollable", tabsEnabled)
            putBoolean("is_selector_enable", actionsEnabled)
        })
    }
}
