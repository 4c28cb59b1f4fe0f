// Stand-in for the UI kit's card list helper (short name a_2): sets a card row's place in its group.
package com.garberex.appcompat.cardlist

import android.view.View

object a_2 {
    @JvmStatic
    fun d(view: View?, positionInGroup: Int) {
        (view as? COUICardListSelectedItemLayout)?.setPositionInGroup(positionInGroup)
    }
}
