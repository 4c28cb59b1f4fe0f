package dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * A question with a title and two buttons, set up by short chained calls and shown by display().
 */
class ConfirmDialogBuilder(context: Context) : DialogBuilder(context) {
    fun title(textId: Int) = setTitle(textId)
    fun negativeButton(textId: Int, listener: DialogInterface.OnClickListener) = setNegativeButton(textId, listener)
    fun positiveButton(textId: Int, listener: DialogInterface.OnClickListener) = setPositiveButton(textId, listener)
    fun cancelable(cancelable: Boolean) = setCancelable(cancelable)
    fun keyListener(listener: DialogInterface.OnKeyListener) = setOnKeyListener(listener)
    fun display(): AlertDialog = show()
}
