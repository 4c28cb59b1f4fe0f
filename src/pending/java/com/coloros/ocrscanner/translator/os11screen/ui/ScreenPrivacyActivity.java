/*
 * Shows a statement panel as soon as the activity is created, and finishes the activity once the
 * user leaves it. onCreate calls showAgreeStatementDialog2, which builds the statement view, turns
 * part of its text into a link through buildStatementSpan, and wires two button callbacks and a
 * key listener. One callback records agreement in GuidePrefs, starts ScreenTranslationService and
 * finishes the activity. The other callback and the back key both go through exitPrivacyPolicy2.
 * The static touch helpers keep the statement text's pressed state in step with touches on the
 * link range.
 */
package com.coloros.ocrscanner.translator.os11screen.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.base.BaseActivity;
import com.coloros.ocrscanner.translator.screen.ScreenTranslationService;
import com.coloros.ocrscanner.utils.AppLog;
import com.coloros.ocrscanner.utils.DeviceUtil;
import com.coloros.ocrscanner.utils.GuidePrefs;
import com.garberex.appcompat.statement.COUIFullPageStatement;

public class ScreenPrivacyActivity extends BaseActivity {

    private static final String TAG = "ScreenPrivacyActivity";
    /**
     * Action, package and extra used together by openStatementPage to start the statement page,
     * with the extra set to STATEMENT_FLAG_VALUE.
     */
    private static final String STATEMENT_ACTION = "com.coloros.bootreg.activity.statementpage";
    private static final String BOOTREG_PACKAGE = "com.coloros.bootreg";
    private static final String STATEMENT_FLAG_KEY = "statement_intent_flag";
    private static final int STATEMENT_FLAG_VALUE = 2;
    /**
     * Delay in milliseconds for postInvalidateDelayed after a touch ends.
     */
    private static final long INVALIDATE_DELAY = 70L;
    /**
     * Created on the first call to showAgreeStatementDialog2 and reused if it is called again;
     * exitPrivacyPolicy2 and onDestroy check it for null.
     */
    private com.garberex.appcompat.panel.c_2 privacyDialog;

    /**
     * Dismisses the dialog and closes this activity without a transition.
     */
    private void exitPrivacyPolicy2() {
        // Only acts once the panel exists, which it does from onCreate onward.
        if (privacyDialog != null) {
            AppLog.d("Os11ScreenTranslationService", "exitPrivacyPolicy()");
            privacyDialog.dismiss();
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Builds the statement text with a clickable link to the full privacy policy.
     *
     * @param stringId            format string that embeds the link text
     * @param privacyPolicyMoreId link text
     * @param textViews           view that shows the statement
     */
    private CharSequence buildStatementSpan(int stringId, int privacyPolicyMoreId, TextView textViews) {
        String privacyMorePolicyText = getString(privacyPolicyMoreId);
        // The link text is passed as the format argument, so it appears inside the statement. For
        // example, with "Read more here" and link "more", index is 5 and length is 4, so the span
        // covers offsets 5 to 9.
        String statementText = getString(stringId, privacyMorePolicyText);
        int index = statementText.indexOf(privacyMorePolicyText);
        int length = privacyMorePolicyText.length();
        com.garberex.appcompat.clickablespan.a_2 clickableSpan = new com.garberex.appcompat.clickablespan.a_2(this);
        clickableSpan.a(ScreenPrivacyActivity.this::openStatementPage);
        // The listener goes on the same TextView that later shows this span, and it uses the same
        // index and length to decide whether a touch is on the link.
        textViews.setOnTouchListener((v, event) -> handleLinkTouch(textViews, index, length, v, event));
        SpannableStringBuilder spannableString = new SpannableStringBuilder(statementText);
        spannableString.setSpan(clickableSpan, index, index + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Returns true only for an ACTION_DOWN outside the link range, which consumes that down. Every
     * other event returns false, so LinkMovementMethod and the view still process it. A down on
     * the link marks the text pressed and redraws it. An up or cancel clears the pressed state and
     * redraws after INVALIDATE_DELAY.
     */
    private static boolean handleLinkTouch(TextView textViews, int index, int length, View v, MotionEvent event) {
        int action = event.getActionMasked();
        boolean isInvalidateTouch = isInvalidateTouch(textViews, index, length, event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isInvalidateTouch) {
                    return true;
                }
                textViews.setPressed(true);
                textViews.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                textViews.setPressed(false);
                textViews.postInvalidateDelayed(INVALIDATE_DELAY);
                break;
            default:
                break;
        }
        return false;
    }

    private static boolean isInvalidateTouch(TextView textViews, int index, int length, MotionEvent event) {
        // Maps the touch point to the nearest character offset in the laid-out text.
        final int offset = textViews.getOffsetForPosition(event.getX(), event.getY());
        // Only the end counts as outside. With the link at 10 and length 5, offsets 10 to 14 are
        // inside, while 9 and 15 are not.
        return offset < index || offset >= index + length;
    }

    /**
     * Launches the statement page by action, pinned to BOOTREG_PACKAGE and carrying flag 2, unless
     * DeviceUtil.isRestricted() returns true. Any exception from the launch, such as
     * ActivityNotFoundException, is logged so that a tap on the link cannot crash the activity.
     */
    private void openStatementPage() {
        try {
            if (!DeviceUtil.isRestricted()) {
                Intent intent = new Intent(STATEMENT_ACTION);
                intent.setPackage(BOOTREG_PACKAGE);
                intent.putExtra(STATEMENT_FLAG_KEY, STATEMENT_FLAG_VALUE);
                startActivity(intent);
            }
        } catch (Exception e) {
            AppLog.e(TAG, "e.msg = " + e.getMessage());
        }
    }

    /**
     * Leaves the privacy dialog when the back key is pressed.
     *
     * @return false
     */
    private boolean handleBackKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        boolean back = false;
        // Acting only on ACTION_DOWN keeps one back press, which sends both a down and an up, from
        // running the exit twice.
        if (KeyEvent.KEYCODE_BACK == keyCode && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            exitPrivacyPolicy2();
        }
        return back;
    }

    /**
     * Shows the bottom sheet asking the user to accept the privacy statement.
     */
    public void showAgreeStatementDialog2() {
        AppLog.d("ScreenPrivacyActivity", "exe showAgreeStatementDialog()");
        // Lazy creation keeps a single panel instance; a repeated call rebuilds its content on
        // that same instance.
        if (privacyDialog == null) {
            privacyDialog = new com.garberex.appcompat.panel.c_2(this, R.style.DefaultBottomSheetDialog);
        }
        privacyDialog.setCanceledOnTouchOutside(false);
        COUIFullPageStatement statement = new COUIFullPageStatement(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_normal_statement_layout, null);
        TextView textView = dialogView.findViewById(R.id.txt_Summary);
        com.garberex.appcompat.textutil.a_2.c(textView, 4);
        statement.setExitButtonText(getString(R.string.color_runtime_dialog_cancel));
        statement.setButtonText(getString(R.string.coui_allow_text));
        // A transparent highlight hides the colored background the link would otherwise show when
        // tapped.
        statement.getAppStatement().setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod is needed for the clickable span to receive taps.
        statement.getAppStatement().setMovementMethod(LinkMovementMethod.getInstance());
        // The span is built against getAppStatement(), so the touch listener attaches to the view
        // that displays the link.
        CharSequence privacyPolicySpan = buildStatementSpan(R.string.screen_privacy_new, R.string.privacy_policy_more, statement.getAppStatement());
        statement.setAppStatement(privacyPolicySpan);
        statement.setTitleText(getResources().getString(R.string.privacy_policy_notice_title));
        privacyDialog.getBehavior().setDraggable(false);
        privacyDialog.setContentView(statement);
        // The drag image is hidden only when the content contains one.
        ImageView imageView = (AppCompatImageView) privacyDialog.findViewById(R.id.drag_img);
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        // a() leaves through exitPrivacyPolicy2. b() stores agreement before starting the service,
        // so the preference is already set when the service starts.
        statement.setButtonListener(new COUIFullPageStatement.c_2() {
            @Override
            public void a() {
                exitPrivacyPolicy2();
            }

            @Override
            public void b() {
                GuidePrefs.setPrivacyAgreed(ScreenPrivacyActivity.this, true);
                privacyDialog.dismiss();
                ScreenPrivacyActivity.this.startService(new Intent(ScreenPrivacyActivity.this, ScreenTranslationService.class));
ScreenPrivacyActivity.this.finish();
            }
        });
        privacyDialog.setOnKeyListener(this::handleBackKey);
        privacyDialog.getWindow().setBackgroundDrawableResource(R.color.privacy_dialog_bg);
        // Shows the panel only while the activity is alive and the panel is not already on screen,
        // so a repeated call or a finishing activity does not show it again.
        if (!isFinishing() && !isDestroyed() && !privacyDialog.isShowing()) {
            AppLog.d("ScreenPrivacyActivity", "mColorBottomSheetDialog.show()");
            privacyDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAgreeStatementDialog2();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the panel's window from outliving the destroyed activity.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        super.onDestroy();
    }
}
