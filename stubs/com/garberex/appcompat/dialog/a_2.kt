// Stand-in for the UI kit's alert dialog builder under its short name a_2.
package com.garberex.appcompat.dialog

import android.content.Context

open class a_2 @JvmOverloads constructor(context: Context, theme: Int = 0) : COUIAlertDialogBuilder(context, theme)
