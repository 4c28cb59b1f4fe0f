package com.coloros.ocrscanner.translator;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.coloros.ocrscanner.R;

/**
 * Lets the user correct the recognised text before it is translated again: confirming hands the
 * edited text to the callback, cancelling (button, back or outside tap) tells it onCancel.
 */
public class TranslateEditAlert {
    private AlertDialog dialog;

    public void show(Activity activity, String text, TranslateCallback callback) {
        close(true);
        EditText editText = new EditText(activity);
        editText.setId(R.id.translate_edit_text);
        editText.setText(text);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.menu_translate_edit)
                .setView(editText)
                .setPositiveButton(android.R.string.ok,
                        (d, which) -> callback.translateText(editText.getText().toString()))
                .setNegativeButton(android.R.string.cancel, (d, which) -> callback.onCancel())
                .setOnCancelListener(d -> callback.onCancel())
                .create();
        dialog.show();
    }

    /** Closes the editor without telling the callback; keepView closes it without animation. */
    public void close(boolean keepView) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
