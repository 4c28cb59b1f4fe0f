// Stand-in for the UI kit's dark-mode helper: answers whether the context shows the night theme.
package com.garberex.appcompat.darkmode

import android.content.Context
import android.content.res.Configuration

object b_2 {
    @JvmStatic
    fun b(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}
