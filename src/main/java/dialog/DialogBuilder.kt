package dialog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.progressbar.COUIHorizontalProgressBar
import uires.IdResources

/**
 * The app's alert-dialog builder, optionally with a dialog theme.
 */
open class DialogBuilder : AlertDialog.Builder {
    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    /**
     * The negative button as the callers set it, with the UI kit's emphasis flag; a plain alert
     * dialog draws every button alike, so the flag changes nothing here.
     */
    fun setNegativeButton(
        text: CharSequence?,
        listener: DialogInterface.OnClickListener?,
        emphasized: Boolean
    ): DialogBuilder {
        setNegativeButton(text, listener)
        return this
    }

    /**
     * Called by the callers right after the created dialog is shown, for the UI kit's late layout
     * pass; a plain alert dialog has laid out its buttons by then, so nothing is left to update.
     */
    fun updateViewAfterShown() {
    }

    /**
     * The UI kit's switch for its own dialog style; a plain alert dialog keeps the app theme's
     * style, so the switch changes nothing here.
     */
    fun setStyleEnabled(enabled: Boolean): DialogBuilder {
        return this
    }

    /** The UI kit's window placement; a plain alert dialog keeps its default window, so none. */
    fun resolveWindowConfig(context: Context): Any? = null

    fun setWindowConfig(config: Any?): DialogBuilder = this

    /** The UI kit's layout mode (normal, edit, tablet); a plain alert dialog lays out alike. */
    fun setLayoutMode(mode: Int): DialogBuilder = this

    fun setAdaptive(adaptive: Boolean): DialogBuilder = this

    /** Shows the dialog; the kit anchors it to [anchor], a plain alert dialog shows centred. */
    fun showAnchored(anchor: View?): AlertDialog = show()

    /**
     * The UI kit's single bottom action of a progress dialog; a plain alert dialog shows it as its
     * negative button.
     */
    fun setActionButton(
        text: CharSequence?,
        listener: DialogInterface.OnClickListener?,
        emphasized: Boolean
    ): DialogBuilder = setNegativeButton(text, listener, emphasized)

    /** Shows a horizontal progress bar (id progress_bar, 0 to 100) as the dialog's content. */
    fun setShowProgress(show: Boolean): DialogBuilder {
        if (show) {
            setView(COUIHorizontalProgressBar(context).apply {
                id = IdResources.progress_bar
                max = 100
            })
        }
        return this
    }
}
