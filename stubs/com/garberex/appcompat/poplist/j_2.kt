// Stand-in for the UI kit's popup list window under its short name j_2.
package com.garberex.appcompat.poplist

import android.content.Context

open class j_2(context: Context?) : o_2(context)
