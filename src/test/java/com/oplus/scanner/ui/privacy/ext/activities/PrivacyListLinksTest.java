package com.oplus.scanner.ui.privacy.ext.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.oplus.scanner.common.core.contract.Scanner;
import com.oplus.scanner.common.utils.PreferenceUtils;

import analytics.gate.PrivacyPolicyAlert;

@RunWith(RobolectricTestRunner.class)
public class PrivacyListLinksTest {

    private static PreferenceFragmentCompat preferenceFragment(androidx.fragment.app.FragmentActivity activity) {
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

        // the improvement plan switch stores the choice that the search requests then send
        assertTrue(fragment.findPreference("key_improvement_plan_enable").callChangeListener(true));
        assertTrue(PreferenceUtils.getPreference(app, "improvement_plan_enable", false));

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

        // the user agreement, linked from the settings and the consent screen, opens on its page too
        Scanner.INSTANCE.startUserAgreement(list);
        Intent agreement = shadowOf(app).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class, agreement).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(page.isFinishing());
    }

    @Test
    public void theCollectedInformationPagesLeadToThePictureCountsOfTheChosenTimeRange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        PreferenceUtils.putPreference(app, "seven_day", 3);
        PreferenceUtils.putPreference(app, "one_year", 42);

        CollectPersonalInfoActivity collected =
                Robolectric.buildActivity(CollectPersonalInfoActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Thread.sleep(600);
        preferenceFragment(collected).findPreference("key_use_process_info").performClick();
        Intent toUse = shadowOf(app).getNextStartedActivity();
        assertEquals(UseProcessInfoActivity.class.getName(), toUse.getComponent().getClassName());

        UseProcessInfoActivity use = Robolectric.buildActivity(UseProcessInfoActivity.class, toUse).setup().get();
        ShadowLooper.idleMainLooper();
        Thread.sleep(600);
        preferenceFragment(use).findPreference("key_pictorial_information").performClick();
        Intent toPictorial = shadowOf(app).getNextStartedActivity();
        assertEquals(PictorialInfoActivity.class.getName(), toPictorial.getComponent().getClassName());

        PictorialInfoActivity pictorial =
                Robolectric.buildActivity(PictorialInfoActivity.class, toPictorial).setup().get();
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat fragment = preferenceFragment(pictorial);
        Preference status = fragment.findPreference("key_collection_status");
        // the page opens on the last seven days, then shows the count of the range chosen
        assertEquals("3", String.valueOf(status.getSummary()));
        Preference range = fragment.findPreference("key_collection_time");
        assertEquals(true, range.callChangeListener(pictorial.getString(res.ids.StringIds.lastYear)));
        assertEquals("42", String.valueOf(status.getSummary()));
    }
}
