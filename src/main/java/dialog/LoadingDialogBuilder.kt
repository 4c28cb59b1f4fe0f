package dialog

import android.content.Context
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog

/**
 * A dialog that shows a spinning indicator under a title while work runs; the caller closes it.
 * It can't be cancelled by back or a touch outside.
 */
class LoadingDialogBuilder(context: Context, title: CharSequence?) : DialogBuilder(context) {
    init {
        setTitle(title)
        setView(ProgressBar(context))
        setCancelable(false)
    }

    fun createDialog(): AlertDialog = create()
}
