package com.oplus.scanner.cloud.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.oplus.scanner.common.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SurveyClickActivityTest {

    /** The intent that the survey notification's content action carries (SurveyManager.getClickPendingIntent). */
    private static Intent clickIntent(Application app, String url) {
        Intent intent = new Intent(app, SurveyClickActivity.class);
        intent.putExtra("extra_survey", "extra_survey_click");
        intent.putExtra("extra_survey_url", url);
        return intent;
    }

    @Test
    public void clickOpensTheSurveyPageInABrowserAndStopsFurtherNotices() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putPreference(app, "pref_survey_delete_times", 2);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://survey.test/q?id=7"));
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);

        ActivityController<SurveyClickActivity> controller =
                Robolectric.buildActivity(SurveyClickActivity.class, clickIntent(app, "survey.test/q?id=7")).create();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://survey.test/q?id=7"), started.getData());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(3, (int) PreferenceUtils.getPreference(app, "pref_survey_show_times", 0));
        assertEquals(0, (int) PreferenceUtils.getPreference(app, "pref_survey_delete_times", -1));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void clickWithoutAUrlOrWithAnotherActionOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SurveyClickActivity.class, clickIntent(app, null)).create();
        assertNull(shadowOf(app).getNextStartedActivity());

        Intent other = clickIntent(app, "http://survey.test/");
        other.putExtra("extra_survey", "extra_survey_cancel");
        ActivityController<SurveyClickActivity> controller = Robolectric.buildActivity(SurveyClickActivity.class, other).create();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(controller.get().isFinishing());
    }
}
