/*
 * Shows a privacy statement dialog and, once the user agrees, records the agreement and starts the
 * screen translation service. onCreate finishes at once when agreement is already stored.
 * Otherwise it applies a theme and calls showAgreeStatementDialog2, which creates, fills and shows
 * the dialog. buildPrivacyText reads the dialog's window, so the dialog must exist before it runs.
 * Agreeing stores a preference, enables the privacy alert, dismisses the dialog, starts the
 * service and finishes. Exiting or pressing back dismisses the dialog and finishes with no
 * transition animation.
 */
package com.oplus.scanner.screentrans.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.coloros.ocrscanner.translator.screen.ScreenTranslationService;
import com.oplus.scanner.common.utils.ClickUtils;
import com.oplus.scanner.common.utils.LogUtils2;
import com.oplus.scanner.screentrans.util.PrefUtils;
import com.oplus.scanner.screentrans.util.TranslationServiceUtils;

import appres.Defaults;
import appres.Ids;
import span.ClickableLinkSpan;

public class ScreenPrivacyActivity extends AppCompatActivity {

    private static final String TAG = "ScreenPrivacyActivity";
    /**
     * Created on the first call to showAgreeStatementDialog2 and kept for reuse; stays null if
     * onCreate finishes early.
     */
    private com.garberex.appcompat.statement.a_2 dialog;

    private void startTranslationService() {
        // When the service is not enabled, ScreenTranslationService is started directly inside
        // this package with the launch extras forwarded, and any exception is logged rather than
        // thrown.
        if (TranslationServiceUtils.isServiceEnabled(this)) {
            TranslationServiceUtils.startTranslationService(this, getIntent().getExtras());
        } else {
            try {
                Intent intent = new Intent(this, ScreenTranslationService.class);
                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                intent.setPackage(getPackageName());
                startService(intent);
            } catch (Exception e) {
                LogUtils2.logError(TAG, "error on start service: "+e.getMessage());
            }
        }
    }

    private void exitPrivacyPolicy2() {
        // Does nothing until the dialog exists; overriding the transition with 0 and 0 after
        // finish drops the exit animation.
        if (dialog != null) {
            LogUtils2.debug(TAG, "exitPrivacyPolicy()");
            dialog.dismiss();
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Formats resId with the link string as its argument and spans the first occurrence of that
     * string. For content "Read %1$s" and link "Policy", the text becomes "Read Policy", so
     * startIndex is 5 and endIndex is 11.
     */
    private CharSequence buildPrivacyText(int resId, int linkId) {
        String linkString = getString(linkId);
        String content = getString(resId, new Object[]{linkString});
        int startIndex = content.indexOf(linkString);
        int endIndex = startIndex + linkString.length();
        ClickableLinkSpan span = new ClickableLinkSpan(this);
        span.setClickListener(() -> openStatementPage());
        View decorView = dialog.getWindow().getDecorView();
        // Posting runs the lookup of the statement text view later on the view's thread, instead
        // of during dialog setup.
        decorView.post(() -> attachLinkTouchListener(decorView, startIndex, endIndex));

        SpannableStringBuilder text = new SpannableStringBuilder(content);
        text.setSpan(span, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    private void openStatementPage() {
        try {
            if (ClickUtils.isFastClick()) {
                return;
            }
            // Uses an explicit action and package, with 2 in the flag extra; if no activity
            // handles it, startActivity throws and the error is logged.
            Intent intent = new Intent("com.coloros.bootreg.activity.statementpage");
            intent.setPackage("com.coloros.bootreg");
            intent.putExtra("statement_intent_flag", 2);
            startActivity(intent);
        } catch (Exception e) {
            LogUtils2.logError(TAG, "e.msg = " + e.getMessage());
        }
    }

    /**
     * Action 0 is down, 1 is up, 2 is move and 3 is cancel. A down outside the link is consumed,
     * and an offset equal to endIndex counts as outside. Every other case returns false, so the
     * TextView's own touch handling still runs.
     */
    private static boolean handleLinkTouch(TextView view, int startIndex, int endIndex, View widget, MotionEvent event) {
        int action = event.getActionMasked();
        int points = view.getOffsetForPosition(event.getX(), event.getY());
        boolean isDismissTouch = false;
        if (points < startIndex || points >= endIndex) {
            isDismissTouch = true;
        }
        switch (action) {
            case 1:
            case 3:
                view.setPressed(false);
                // Releasing or cancelling clears the pressed look, and a redraw is posted 70 ms
                // later.
                view.postInvalidateDelayed(70L);
                return false;
            case 2:
            default:
                return false;
            case 0:
                if (isDismissTouch) {
                    return true;
                }
                // A down inside the link shows the text as pressed until the matching up or
                // cancel.
                view.setPressed(true);
                view.invalidate();
                return false;
        }
    }

    private static void attachLinkTouchListener(View decorView, int startIndex, int endIndex) {
        // The lambda captures the indices, so they must match the text the span was set on.
        TextView view = decorView.findViewById(Ids.statement_text);
        view.setOnTouchListener((v, event) -> handleLinkTouch(view, startIndex, endIndex, v, event));
    }

    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the back key's down event exits; returning false leaves the event unconsumed for
        // the dialog's own handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitPrivacyPolicy2();
        }
        return false;
    }

    private void updateDialogRadius() {
        // The radius dimension is read again because it may differ in the new configuration, and
        // it is applied only while the dialog is showing.
        if (dialog.isShowing()) {
            int radius = (int) getResources().getDimension(uires.Dimens.dialog_radius);
            dialog.r2(radius);
        }
    }

    public void showAgreeStatementDialog2() {
        LogUtils2.debug(TAG, "exe showAgreeStatementDialog()");
        if (dialog == null) {
            dialog = new com.garberex.appcompat.statement.a_2(this);
        }
        dialog.P4(getDrawable(transres.Drawables.statement_logo));
        dialog.T4(uires.StringRes.statement_title);
        dialog.J4(this.getString(transres.Strings.screen_translation_privacy_agree));
        dialog.K4(Defaults.VALUE);
        dialog.N4(uires.StringRes.statement_exit_text);
        // Must run after the dialog field is set, since buildPrivacyText reads the dialog's
        // window.
        dialog.S4(this.buildPrivacyText(transres.Strings.screen_translation_privacy_statement, uires.StringRes.privacy_policy_link));
        dialog.Q4(new com.garberex.appcompat.statement.a_2.f_2() {
            @Override
            public void a() {
                exitPrivacyPolicy2();
            }

            @Override
            public void b() {
                // Agreement path: stores the preference flag and enables the privacy alert before
                // the dialog is dismissed and the service is started.
                PrefUtils.putValue(ScreenPrivacyActivity.this,
                        "pref_screen_translation_privacy_show", true);
                analytics.gate.PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(ScreenPrivacyActivity.this);
                dialog.dismiss();
                startTranslationService();
                finish();
            }
        });
        dialog.setOnKeyListener((dialog, keyCode, event) -> onDialogKey(dialog, keyCode, event));
        dialog.getWindow().setBackgroundDrawableResource(themeres.Drawables.dialog_background);
        // The dialog is shown only while the activity is alive and the dialog is not already
        // showing, so a repeated call shows it once.
        if (!this.isFinishing() && !this.isDestroyed() && !dialog.isShowing()) {
            LogUtils2.debug(TAG, "mColorBottomSheetDialog.show()");
            dialog.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateDialogRadius();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An agreement already on record skips the dialog entirely.
        if (analytics.gate.PrivacyPolicyAlert.INSTANCE.isPrivacyAgreed(this)) {
            finish();
            return;
        }
        com.garberex.appcompat.theme.a_2.i().b(this);
        showAgreeStatementDialog2();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.U0(false);
        }
        super.onDestroy();
    }

}
