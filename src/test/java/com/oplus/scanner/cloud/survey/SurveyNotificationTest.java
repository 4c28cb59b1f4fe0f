package com.oplus.scanner.cloud.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.oplus.scanner.common.utils.PreferenceUtils;
import com.oplus.scanner.ui.main.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import analytics.gate.PrivacyPolicyAlert;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * J16: when the user leaves the program, the survey the survey server offers this device is shown
 * as a notification; tapping it opens the survey page (SurveyClickActivity), dismissing it counts a
 * dismissal (SurveyCancelActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyNotificationTest {

    @Test
    public void leavingTheProgramNotifiesTheOfferedSurveyAndItsActionsStartTheirActivities() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":{\"serviceContentList\":["
                + "{\"serviceId\":\"s1\",\"version\":1,\"content\":null},"
                + "{\"serviceId\":\"s2\",\"version\":2,\"content\":\"{\\\"title\\\":\\\"Tell us\\\","
                + "\\\"content\\\":\\\"How was scanning?\\\",\\\"linkUrl\\\":\\\"survey.test/s2\\\"}\"}]}}"));
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
            PreferenceUtils.putPreference(app, "pref_survey_server_url", server.url("/survey").toString());

            // the user leaves: the program's last activity (the camera home) closes
            shadowOf(app).declareActionUnbindable(
                    "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
            ActivityController<CameraActivity> home = Robolectric.buildActivity(CameraActivity.class).setup();
            home.pause().stop().destroy();

            // the offer is fetched (on the program's threads), then the notification follows 3 s later
            for (int i = 0; i < 500 && server.getRequestCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            NotificationManager manager = app.getSystemService(NotificationManager.class);
            RecordedRequest request = server.takeRequest(60, TimeUnit.SECONDS);
            assertNotNull("the survey server is asked", request);
            assertNotNull(request.getRequestUrl().queryParameter("duid"));
            assertEquals(1, shadowOf(manager).getAllNotifications().size());
            Notification notification = shadowOf(manager).getAllNotifications().get(0);
            assertEquals("Tell us", notification.extras.getString(Notification.EXTRA_TITLE));

            // tapping it opens the survey's page in a browser
            Intent click = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(SurveyClickActivity.class.getName(), click.getComponent().getClassName());
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://survey.test/s2"));
            browse.addCategory(Intent.CATEGORY_DEFAULT);
            browse.addCategory(Intent.CATEGORY_BROWSABLE);
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "test.browser";
            browser.activityInfo.name = "test.browser.Browser";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(browse, browser);
            SurveyClickActivity clicked = Robolectric.buildActivity(SurveyClickActivity.class, click).setup().get();
            assertTrue(clicked.isFinishing());
            Intent opened = shadowOf(clicked).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("http://survey.test/s2", opened.getDataString());
            int shows = PreferenceUtils.getPreference(app, "pref_survey_show_times", 0);
            assertEquals(3, shows);

            // dismissing it is counted
            Intent cancel = shadowOf(notification.deleteIntent).getSavedIntent();
            assertEquals(SurveyCancelActivity.class.getName(), cancel.getComponent().getClassName());
            Robolectric.buildActivity(SurveyCancelActivity.class, cancel).setup();
            int dismissals = PreferenceUtils.getPreference(app, "pref_survey_delete_times", 0);
            assertEquals(1, dismissals);
            // a second dismissal within 30 days turns the survey notices off
            Robolectric.buildActivity(SurveyCancelActivity.class, cancel).setup();
            dismissals = PreferenceUtils.getPreference(app, "pref_survey_delete_times", 0);
            assertEquals(3, dismissals);
            long disabledAt = PreferenceUtils.getPreference(app, "pref_survey_disable_time", 0L);
            assertTrue(System.currentTimeMillis() - disabledAt < 60_000L);
        } finally {
            server.shutdown();
        }
    }
}
