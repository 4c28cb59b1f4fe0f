package com.oplus.scanner.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.oplus.scanner.common.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import analytics.gate.PrivacyPolicyAlert;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static PreferenceFragmentCompat preferenceFragment(SettingsActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragmentCompat) {
                return (PreferenceFragmentCompat) f;
            }
        }
        return null;
    }

    @Test
    public void settingsOpenWithTheirOptionsAndStoreAChangedSwitch() {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        Intent intent = new Intent(app, SettingsActivity.class).putExtra("from_self", true);
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        SettingsActivity activity = controller.get();
        assertFalse(activity.isFinishing());

        PreferenceFragmentCompat fragment = preferenceFragment(activity);
        assertNotNull(fragment);
        // no payment app is installed: the download list shows, the privacy links show for an own start
        assertTrue(fragment.findPreference("key_app_download_preference").isVisible());
        assertTrue(fragment.findPreference("key_privacy_collect").isVisible());

        Preference shutter = fragment.findPreference("key_shutter_plan_enable");
        assertTrue(shutter.callChangeListener(true));
        assertTrue(PreferenceUtils.getPreference(app, "open_shutter_enable", false));
        assertTrue(shutter.callChangeListener(false));
        assertFalse(PreferenceUtils.getPreference(app, "open_shutter_enable", true));
    }

    @Test
    public void withoutPrivacyAgreementSettingsHandOffToThePrivacyScreen() {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyPolicyAlert.INSTANCE.disablePrivacyAlert(app);
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).create();
        assertTrue(controller.get().isFinishing());
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(true, started.getBooleanExtra("from_setting", false));
    }
}
