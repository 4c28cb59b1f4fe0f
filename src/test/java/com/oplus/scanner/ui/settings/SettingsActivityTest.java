package com.oplus.scanner.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.ocrscanner.R;
import com.oplus.scanner.ui.main.CameraActivity;
import org.robolectric.fakes.RoboMenuItem;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.oplus.scanengine.common.settings.SettingUtils;
import com.oplus.scanner.common.database.RecordRepository;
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

    private static void install(Application app, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static PreferenceFragmentCompat openOwnSettings(Application app) {
        Intent intent = new Intent(app, SettingsActivity.class).putExtra("from_self", true);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        return preferenceFragment(activity);
    }

    @Test
    public void settingsStoreThePaymentAppPickedInItsListAndShowTheStoredShutterChoice() {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        install(app, "com.tencent.mm", "WeChat");
        install(app, "com.eg.android.AlipayGphone", "Alipay");
        PreferenceFragmentCompat fragment = openOwnSettings(app);
        assertNotNull(fragment);
        // payment apps are installed: no download list; the privacy links show for an own start
        assertFalse(fragment.findPreference("key_app_download_preference").isVisible());
        assertTrue(fragment.findPreference("key_privacy_collect").isVisible());

        // a tap on the payment-code row opens its list, and the app picked there is the engine's choice
        Preference pay = fragment.findPreference("key_pay_menu_preference");
        pay.performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment menu = (DialogFragment) fragment.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ListView list = ((AlertDialog) menu.getDialog()).getListView();
        int alipay = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Alipay".equals(String.valueOf(list.getAdapter().getItem(i)))) alipay = i;
        }
        list.performItemClick(list.getChildAt(alipay), alipay, alipay);
        ShadowLooper.idleMainLooper();
        assertEquals("Alipay", String.valueOf(pay.getSummary()));
        assertEquals("com.eg.android.AlipayGphone", SettingUtils.INSTANCE.getPayAppChoiceString(app));

        // the shutter sound is on on a fresh install, as the home reads it; turned off, it shows off in the next start
        TwoStatePreference shutter = fragment.findPreference("key_shutter_plan_enable");
        assertTrue(shutter.isChecked());
        shutter.performClick();
        assertFalse(PreferenceUtils.getPreference(app, "open_shutter_enable", true));
        assertFalse(((TwoStatePreference) openOwnSettings(app).findPreference("key_shutter_plan_enable")).isChecked());
    }

    @Test
    public void aDownloadTapWithNoAppStoreLeavesSettingsOpen() {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        // no payment app is installed, so settings offer them for download; no app store takes the link
        shadowOf(app).checkActivities(true);
        PreferenceFragmentCompat fragment = openOwnSettings(app);
        assertTrue(fragment.findPreference("key_app_download_preference").isVisible());
        // the settings list laid out tall enough to hold every row
        RecyclerView rows = fragment.getListView();
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 8000);
        View download = rows.findViewById(R.id.download_button);
        assertNotNull(download);
        download.performClick();
        assertFalse(fragment.requireActivity().isFinishing());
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

    @Test
    public void theHomeMenuOpensSettingsWhoseAutoCorrectChoiceIsStoredAndReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES);
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        // a translate app that translates pictures is installed, so Settings offers auto-correct
        PackageInfo translate = new PackageInfo();
        translate.packageName = "com.coloros.translate";
        translate.applicationInfo = new ApplicationInfo();
        translate.applicationInfo.packageName = "com.coloros.translate";
        translate.applicationInfo.metaData = new Bundle();
        translate.applicationInfo.metaData.putInt("support_image_translation", 1);
        shadowOf(app.getPackageManager()).installPackage(translate);

        CameraActivity home = Robolectric.buildActivity(CameraActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Thread.sleep(600); // the home ignores a click within half a second of an earlier one (ClickGuard)
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        TwoStatePreference autoCorrect = preferenceFragment(settings).findPreference("key_translate_auto_correct_enable");
        assertTrue(autoCorrect.isVisible());
        assertTrue(autoCorrect.isChecked());
        assertTrue(autoCorrect.callChangeListener(false));

        // the next Settings reads the stored choice back
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(((TwoStatePreference) preferenceFragment(again)
                .findPreference("key_translate_auto_correct_enable")).isChecked());
    }

    @Test
    public void aCodeScannedTodayIsInTheSevenDayCountThatSettingsRefreshes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        // the records stay in the process's database, so the count is taken before and after the scan
        int before = sevenDayCountRefreshedBySettings(app);
        Thread scan = new Thread(() -> RecordRepository.getInstance().insertCode(app));
        scan.start();
        scan.join();
        // an hour later settings refresh the count again
        PreferenceUtils.putPreference(app, "update_query_days_count", 0L);
        assertEquals(before + 1, sevenDayCountRefreshedBySettings(app));
    }

    private static int sevenDayCountRefreshedBySettings(Application app) throws InterruptedException {
        openOwnSettings(app);
        for (int i = 0; i < 500 && PreferenceUtils.getPreference(app, "update_query_days_count", 0L) == 0L; i++) {
            Thread.sleep(10);
        }
        return (int) PreferenceUtils.getPreference(app, "seven_day", 0);
    }
}
