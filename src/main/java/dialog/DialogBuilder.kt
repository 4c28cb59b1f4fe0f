package dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * The app's alert-dialog builder, optionally with a dialog theme.
 */
open class DialogBuilder : AlertDialog.Builder {
    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)
}
