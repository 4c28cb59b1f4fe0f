/*
 * Adds one reusable "no result" dialog to BaseActivity. It is built on the first show and reused
 * afterwards with a fresh OK listener and dismiss listener. In onDestroy it is dismissed and
 * dropped before the base cleanup runs.
 */
package com.coloros.ocrscanner.base;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.coloros.ocrscanner.R;
import com.oplus.scanner.common.utils.ApplicationHolder;

public abstract class OcrActivity extends BaseActivity {
    private AlertDialog resultDialog;

    /**
     * The reference is cleared only when this method dismisses a showing dialog, so the next show
     * rebuilds it. A dialog closed by the user stays cached.
     */
    public void dismissResultDialog() {
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
            resultDialog = null;
        }
    }

    public boolean isResultDialogShowing() {
        return resultDialog != null && resultDialog.isShowing();
    }

    public void showNoResultDialog(DialogInterface.OnClickListener clickListener,
            DialogInterface.OnDismissListener dismissListener) {
        if (!isFinishing() && !isDestroyed()) {
            if (resultDialog == null) {
                AlertDialog.Builder builder = new com.garberex.appcompat.dialog.a_2(this);
                builder.setTitle(R.string.ocr_no_result_content)
                        .setPositiveButton(R.string.dialog_ok, clickListener);

                resultDialog = builder.show();
                resultDialog.setCanceledOnTouchOutside(false);
                resultDialog.setOnDismissListener(dismissListener);
            } else {
                // A reused dialog needs its positive button rebound, since the old click listener
                // belongs to the previous caller.
                resultDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        ApplicationHolder.getApplication().getString(R.string.dialog_ok), clickListener);
                resultDialog.setOnDismissListener(dismissListener);
                resultDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        dismissResultDialog();
        super.onDestroy();
    }
}
