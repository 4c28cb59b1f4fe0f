// Stand-in for the UI kit's popup window under its short name g_2.
package com.garberex.appcompat.poplist

import android.content.Context

open class g_2(context: Context?) : COUIPopupWindow(context)
