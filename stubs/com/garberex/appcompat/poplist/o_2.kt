// Stand-in for the UI kit's popup list window base under its short name o_2.
package com.garberex.appcompat.poplist

import android.content.Context

open class o_2(context: Context?) : COUIPopupListWindow(context)
