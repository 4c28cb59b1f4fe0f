// Stand-in for the UI kit's COUIAlertDialogBuilder: AppCompat's AlertDialog.Builder.
package com.garberex.appcompat.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

open class COUIAlertDialogBuilder @JvmOverloads constructor(context: Context, theme: Int = 0) :
    AlertDialog.Builder(context, theme)
