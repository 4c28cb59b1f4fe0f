package com.oplus.scanner.ui.privacy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oplus.scanner.common.core.contract.Scanner;
import com.oplus.scanner.common.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import analytics.gate.PrivacyPolicyAlert;
import res.ids.StringIds;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aFirstRunAsksForConsentAndAgreementIsStoredAndReported() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putPreference(app, "pref_shortcut_check", false);
        assertFalse(PrivacyPolicyAlert.INSTANCE.isPrivacyAgreed(app));

        // the launcher's call: the privacy tag is routed to this screen, for a result
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Scanner.INSTANCE.startPrivacy(host, Intent.ACTION_MAIN, null, 5001);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PrivacyActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<PrivacyActivity> controller = Robolectric.buildActivity(PrivacyActivity.class, started).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View agree = findByText(dialog.getWindow().getDecorView(), app.getString(StringIds.okButtonText));
        assertNotNull(agree);
        agree.performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(PrivacyPolicyAlert.INSTANCE.isPrivacyAgreed(app));
        assertEquals(6001, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());
    }
}
