/*
 * Activity whose only job is to show a privacy statement as a fixed bottom sheet when it is
 * created. Agreeing stores consent in BlackListStore and dismisses the sheet. It then requests
 * permission through ScreenTranslationUtils.permissionHelper, or starts ScreenTranslationService
 * if permission is already held, and finishes. The exit button and the back key dismiss the sheet
 * and finish without an animation. A span in the statement text opens a statement page that
 * another package provides.
 */
package com.coloros.ocrscanner.translator.screen.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.base.BaseActivity;
import com.coloros.ocrscanner.translator.screen.ScreenTranslationService;
import com.coloros.ocrscanner.translator.screen.utils.ScreenTranslationUtils;
import com.coloros.ocrscanner.utils.AppUtils;
import com.coloros.ocrscanner.utils.BlackListStore;
import com.oplus.scanner.common.utils.ClickUtils;
import com.coloros.ocrscanner.utils.LogUtils;
import com.garberex.appcompat.clickablespan.a_2;
import com.garberex.appcompat.panel.c_2;
import com.garberex.appcompat.statement.COUIFullPageStatement;

public class ScreenPrivacyActivity extends BaseActivity {

    private static final String TAG = "ScreenPrivacyActivity";

    /**
     * Action, package and extra used to open the external statement page.
     */
    private static final String BOOT_REG_PACKAGE = "com.coloros.bootreg";

    private static final String STATEMENT_ACTIVITY_ACTION =
            "com.coloros.bootreg.activity.statementpage";

    private static final String STATEMENT_INTENT_FLAG = "statement_intent_flag";
    private static final int STATEMENT_FLAG_VALUE = 2;

    /**
     * Delay before redrawing the summary after a touch is released.
     */
    private static final long INVALIDATE_DELAY_MS = 70;
    /**
     * Created lazily and reused if showAgreeStatementDialog2 runs again.
     */
    private c_2 privacyDialog;

    private void exitPrivacyPolicy2() {
        // Does nothing, and leaves the activity open, if the dialog was never created.
        if (privacyDialog != null) {
            LogUtils.debug("ScreenTranslationService",
                    "exitPrivacyPolicy()");
            privacyDialog.dismiss();
            finish();
            // Passing 0, 0 removes the exit animation.
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Formats resId with the link text as its argument, then spans the first occurrence of that
     * text. For example, with a formatted string of "Read X now" and link "X", start is 5 and end
     * is 6. The formatted string must contain the link text; otherwise start is -1 and setSpan
     * rejects the range.
     */
    private CharSequence buildClickableStatement(int resId, int linkResId, TextView summary) {
        String link = getString(linkResId);
        String string = getString(resId, link);
        int start = string.indexOf(link);
        int end = start + link.length();

        a_2 clickableSpan = new a_2(this);
        clickableSpan.a(this::openStatementPage);

        // The listener is attached to the statement TextView passed in, with the span bounds
        // captured.
        summary.setOnTouchListener((v, event) ->
                handleLinkTouch(summary, start, end, v, event));

        SpannableStringBuilder sb = new SpannableStringBuilder(string);
        sb.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    private static boolean handleLinkTouch(TextView summary, int start,
                                           int end, View v, MotionEvent event) {
        boolean isPressLink = false;
        int action = event.getActionMasked();
        int offset = summary.getOffsetForPosition(event.getX(), event.getY());
        // isIncludeLink is true when the offset falls outside [start, end). With start 5 and end
        // 6, offset 2 gives true and offset 5 gives false.
        boolean isIncludeLink = offset < start || offset >= end;
        // On a down event outside the link, returning true consumes the gesture before the
        // TextView handles it. On a down inside the link, the view is marked pressed and the event
        // passes on to the movement method.
        if (action == MotionEvent.ACTION_DOWN) {
            if (isIncludeLink) {
                isPressLink = true;
            } else {
                summary.setPressed(true);
                summary.invalidate();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            summary.setPressed(false);
            // Clears the pressed state and redraws 70 ms later.
            summary.postInvalidateDelayed(INVALIDATE_DELAY_MS);
        }
        return isPressLink;
    }

    private void openStatementPage() {
        try {
            // Skipped when ClickUtils.isFastClick returns true.
            if (!ClickUtils.isFastClick()) {
                Intent intent = new Intent(STATEMENT_ACTIVITY_ACTION);
                intent.setPackage(BOOT_REG_PACKAGE);
                intent.putExtra(STATEMENT_INTENT_FLAG, STATEMENT_FLAG_VALUE);
                startActivity(intent);
            }
        } catch (Exception e) {
            // Failures from startActivity, such as the target activity not being found, are logged
            // instead of crashing.
            LogUtils.error(TAG, "e.msg = " + e.getMessage());
        }
    }

    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Reacts only to the back key's ACTION_DOWN, so one press exits once. The method always
        // returns false, so the key is never marked handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitPrivacyPolicy2();
        }
        return false;
    }

    public void showAgreeStatementDialog2() {
        LogUtils.debug(TAG, "exe showAgreeStatementDialog()");
        if (privacyDialog == null) {
            privacyDialog = new c_2(this, R.style.DefaultBottomSheetDialog_Old);
        }
        // With outside touches ignored, dragging disabled and the drag handle hidden, only the
        // buttons or the back key close the sheet.
        privacyDialog.setCanceledOnTouchOutside(false);
        COUIFullPageStatement fullPageStatement = new COUIFullPageStatement(this);
        View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_normal_statement_layout, null);
        TextView summaryView = view.findViewById(R.id.txt_Summary);
        com.garberex.appcompat.textutil.a_2.c(summaryView, 4);
        fullPageStatement.setExitButtonText(getString(R.string.color_runtime_dialog_cancel));
        fullPageStatement.setButtonText(getString(R.string.coui_allow_text));
        fullPageStatement.getAppStatement().setHighlightColor(Color.TRANSPARENT);
        // The transparent highlight and LinkMovementMethod let spans in the statement react to
        // taps without a colored highlight.
        fullPageStatement.getAppStatement().setMovementMethod(LinkMovementMethod.getInstance());
        // The statement view doubles as the summary, so link touches are judged against its own
        // text layout.
        fullPageStatement.setAppStatement(buildClickableStatement(R.string.screen_privacy_new,
                R.string.privacy_policy_more, fullPageStatement.getAppStatement()));
        fullPageStatement.setTitleText(getResources().getString(
                R.string.privacy_policy_notice_title));

        privacyDialog.getBehavior().setDraggable(false);
        privacyDialog.setContentView(fullPageStatement);

        // The handle is hidden only if the dialog layout has one.
        AppCompatImageView dragIv = privacyDialog.findViewById(R.id.drag_img);
        if (dragIv != null) {
            dragIv.setVisibility(View.GONE);
        }

        fullPageStatement.setButtonListener(new COUIFullPageStatement.c_2() {
            // Same exit path as the back key.
            @Override
            public void a() {
                exitPrivacyPolicy2();
            }

            @Override
            public void b() {
                // Consent is stored before the dialog is dismissed and before the service or
                // permission step runs.
                BlackListStore.setPrivacyAgreed(ScreenPrivacyActivity.this, true);
                privacyDialog.dismiss();
                startTranslationService();
                finish();
            }
        });

        privacyDialog.setOnKeyListener(this::onDialogKey);

        // The background color follows the night-mode setting.
        if (AppUtils.isNightMode()) {
            privacyDialog.getWindow().setBackgroundDrawableResource(
                    R.color.coui_preference_radio_vertical_divider_color);
        } else {
            privacyDialog.getWindow().setBackgroundDrawableResource(
                    R.color.privacy_dialog_bg);
        }
        // Skips showing on a finishing or destroyed activity, and avoids a second show if the
        // sheet is already up.
        if (!isFinishing() && !isDestroyed() && !privacyDialog.isShowing()) {
            LogUtils.debug(TAG, "mColorBottomSheetDialog.show()");
            privacyDialog.show();
        }
    }

    private void startTranslationService() {
        // Without the permission, this only requests it; the service is not started in this
        // branch.
        if (!ScreenTranslationUtils.permissionHelper.hasPermission(this)) {
            ScreenTranslationUtils.permissionHelper.requestPermission(this);
        } else {
            startService(new Intent(this, ScreenTranslationService.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sheet is shown on every create, including after recreation.
        showAgreeStatementDialog2();
    }

    @Override
    protected void onDestroy() {
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.o0(false);
        }
        super.onDestroy();
    }

}
