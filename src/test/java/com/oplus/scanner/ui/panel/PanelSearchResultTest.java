package com.oplus.scanner.ui.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.scanner.common.core.cache.DiskCacheManager;
import com.oplus.scanner.common.utils.BitmapUtils2;
import com.oplus.scanner.common.utils.HashUtils;
import com.oplus.scanner.common.utils.PreferenceUtils;
import com.oplus.scanner.cloud.searcher.stream.SecurityStreamSearcherClient;
import com.oplus.scanner.ui.main.CameraActivity;
import com.oplus.scanner.ui.object.ObjectMainPageFragment;
import com.oplus.scanner.ui.panel.result.common.CommonPanelResultFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import analytics.gate.PrivacyPolicyAlert;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import scanner.cps.ImprovementPlanClient;
import rensalia.callback.PermissionChecker;
import statistics.SuperTextTracker;

/**
 * J2: the result panel opened from the Object tab shows, under the subjects, the search results of
 * the selected subject. Without the AI authorisation the search is not made and the panel shows no
 * result; once authorised, the search answer (here the one the search client keeps for this
 * picture, so no server is asked) is shown as a search card, and the panel reports it to tracking.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelSearchResultTest {

    private static final String FEATURE = "multi_object_detection";

    @After
    public void tearDown() {
        PermissionChecker.setAuthorizedForTest(FEATURE, false);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void selectedSubjectShowsSearchCardOnlyWhenAuthorised() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        // the camera is allowed: the home's camera preview asks for it otherwise
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES);
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(RuntimeEnvironment.getApplication());
        // the device is online (the panel checks this before a search)
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        CameraActivity home = Robolectric.buildActivity(CameraActivity.class,
                new Intent("coloros.intent.action.OBJECT_SCANNER")).setup().get();
        ObjectMainPageFragment page = find(home.getSupportFragmentManager(), ObjectMainPageFragment.class);
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        page.onImageCaptured(picture, false, null);
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && PanelActivity.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        assertNotNull("the result panel is started", started[0]);

        // not authorised: the panel's results show the no-result state
        ActivityController<PanelActivity> controller = Robolectric.buildActivity(PanelActivity.class, started[0]).setup();
        PanelActivity panel = controller.get();
        CommonPanelResultFragment[] results = new CommonPanelResultFragment[1];
        waitFor(() -> (results[0] = find(panel.getSupportFragmentManager(), CommonPanelResultFragment.class)) != null
                && results[0].getView() != null
                && results[0].getView().findViewById(com.coloros.ocrscanner.R.id.lottie_no_result) != null);
        assertNotNull("the selected subject's results are shown", results[0]);
        View noResult = results[0].getView().findViewById(com.coloros.ocrscanner.R.id.lottie_no_result);
        assertNotNull("without authorisation no search is made", noResult);

        // the search client's kept answer for this subject's picture
        String path = results[0].getArguments().getString("path");
        Bitmap subject = DiskCacheManager.Companion.getInstance().getBitmap(path);
        String key = HashUtils.hashString(HashUtils.hashBytes(BitmapUtils2.toJpegBytes(subject)) + "SecurityStreamSearcher");
        DiskCacheManager.Companion.getInstance().putString(key, "{\"code\":200,\"message\":\"ok\",\"data_type\":0,"
                + "\"baidu_data\":{\"type\":\"others\",\"items\":[{\"type\":\"others\",\"titile\":\"Red Panda\","
                + "\"sub_title\":\"A small mammal\",\"abstract\":\"Lives in forests.\","
                + "\"card_kv\":[{\"key\":\"Class\",\"value\":\"Mammal\"}]}]},"
                + "\"finished\":true,\"trace\":\"t1\"}");

        PermissionChecker.setAuthorizedForTest(FEATURE, true);
        controller.pause().resume();
        RecyclerView list = results[0].getView().findViewById(com.coloros.ocrscanner.R.id.panel_result_recycler);
        waitFor(() -> findText(list, "Red Panda") != null);
        assertNotNull("the search card shows the answer's title", findText(list, "Red Panda"));
        assertNotNull(findText(list, "A small mammal"));
        assertTrue(SuperTextTracker.events().stream().anyMatch(e ->
                e.getEventName().equals("load_baike_result") && "true".equals(e.getProperties().get("has_result"))));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /** Once authorised, the search card is built from the search server's event stream. */
    @Test
    public void searchCardComesFromTheSearchServersStream() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    JSONObject body = new JSONObject(request.getBody().readUtf8());
                    if (!body.has("image_base64")) return new MockResponse().setResponseCode(400);
                    if (request.getPath().endsWith("/similarProducts")) {
                        return new MockResponse().setBody("{\"code\":200,\"message\":\"ok\",\"data\":{}}");
                    }
                    String item = "{\"code\":200,\"message\":\"ok\",\"data_type\":0,\"baidu_data\":{\"type\":\"others\","
                            + "\"items\":[{\"type\":\"others\",\"titile\":\"Fire Truck\",\"sub_title\":\"A red vehicle\"}]},"
                            + "\"finished\":%s,\"trace\":\"s1\"}";
                    return new MockResponse().setHeader("Content-Type", "text/event-stream")
                            .setBody("data: " + String.format(item, "false") + "\n\n"
                                    + "data: " + String.format(item, "true") + "\n\n");
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            PreferenceUtils.putPreference(app, SecurityStreamSearcherClient.PREF_SERVER_URL, server.url("/search/stream").toString());
            PreferenceUtils.putPreference(app, ImprovementPlanClient.PREF_SERVER_URL, server.url("/cps/").toString());
            shadowOf(app).declareActionUnbindable(
                    "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
            shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES);
            PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
            ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
            NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
            shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
            PermissionChecker.setAuthorizedForTest(FEATURE, true);

            CameraActivity home = Robolectric.buildActivity(CameraActivity.class,
                    new Intent("coloros.intent.action.OBJECT_SCANNER")).setup().get();
            ObjectMainPageFragment page = find(home.getSupportFragmentManager(), ObjectMainPageFragment.class);
            Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.BLUE);
            page.onImageCaptured(picture, false, null);
            Intent[] started = new Intent[1];
            waitFor(() -> {
                Intent next = shadowOf(home).getNextStartedActivity();
                if (next != null && next.getComponent() != null
                        && PanelActivity.class.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
                return started[0] != null;
            });
            assertNotNull("the result panel is started", started[0]);
            PanelActivity panel = Robolectric.buildActivity(PanelActivity.class, started[0]).setup().get();
            View[] card = new View[1];
            waitFor(() -> {
                CommonPanelResultFragment results = find(panel.getSupportFragmentManager(), CommonPanelResultFragment.class);
                return results != null && results.getView() != null
                        && (card[0] = findText(results.getView(), "Fire Truck")) != null;
            });
            assertNotNull("the search card shows the server's title", card[0]);
            assertTrue(server.getRequestCount() >= 1);
        } finally {
            server.shutdown();
        }
    }
}
