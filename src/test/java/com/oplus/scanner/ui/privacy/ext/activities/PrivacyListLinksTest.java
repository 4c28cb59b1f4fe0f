package com.oplus.scanner.ui.privacy.ext.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import analytics.gate.PrivacyPolicyAlert;

@RunWith(RobolectricTestRunner.class)
public class PrivacyListLinksTest {

    private static PreferenceFragmentCompat preferenceFragment(PrivacyListActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragmentCompat) {
                return (PreferenceFragmentCompat) f;
            }
        }
        return null;
    }

    @Test
    public void eachPrivacyStatementOpensFromItsLinkInThePrivacyList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        PrivacyListActivity list = Robolectric.buildActivity(PrivacyListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat fragment = preferenceFragment(list);
        assertNotNull(fragment);

        String[] keys = {"key_privacy", "key_privacy_collect", "key_privacy_third", "key_withdraw_privacy"};
        Class<?>[] screens = {PersonalPrivacyActivity.class, CollectPersonalActivity.class,
                ThirdPartyInfoActivity.class, WithdrawPrivacyActivity.class};
        for (int i = 0; i < keys.length; i++) {
            // the list ignores a second tap within half a second of wall time
            Thread.sleep(600);
            fragment.findPreference(keys[i]).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertNotNull(keys[i], started);
            assertEquals(keys[i], screens[i].getName(), started.getComponent().getClassName());

            // the statement screen opens on that intent
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], started).setup().get();
            ShadowLooper.idleMainLooper();
            assertFalse(keys[i], screen.isFinishing());
        }
    }
}
