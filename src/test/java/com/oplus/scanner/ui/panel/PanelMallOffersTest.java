package com.oplus.scanner.ui.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.oplus.scanner.common.utils.PreferenceUtils;
import com.oplus.scanner.other.bridge.EmptyBridgeActivity;
import com.oplus.scanner.ui.main.CameraActivity;
import com.oplus.scanner.ui.main.ShareActivity;
import com.oplus.scanner.ui.object.ObjectMainPageFragment;
import com.oplus.scanner.ui.panel.result.common.CommonPanelResultFragment;
import com.oplus.scanner.ui.panel.result.common.mall.MallContentCpsHtml;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import analytics.gate.PrivacyPolicyAlert;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import scanner.cps.ImprovementPlanClient;
import statistics.SuperTextTracker;

/**
 * J2: the result panel of a subject picked on the Object tab, or of a picture shared into the
 * program, asks the mall server (here a local server, its address the mall-server setting) for the
 * offers, shows the offers page it answers, and a tap on an offer in that page opens the offer's
 * address by intent and is tracked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelMallOffersTest {

    private final MockWebServer server = new MockWebServer();
    /** When set, the mall server fails every request. */
    private volatile boolean failing;

    @Before
    public void setUp() throws Exception {
        // the mall server answers the offers of the shop that the request names
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    if (failing) return new MockResponse().setResponseCode(500);
                    JSONObject body = new JSONObject(request.getBody().readUtf8());
                    if (!request.getPath().endsWith("/similarProducts") || !body.has("image_base64")) {
                        return new MockResponse().setResponseCode(400);
                    }
                    String shop = body.getString("package_name");
                    JSONObject answer = new JSONObject()
                            .put("code", 200).put("message", "ok").put("trace", "mall-1")
                            .put("data", new JSONObject()
                                    .put("object_labels", new org.json.JSONArray().put("red box"))
                                    .put("html_text", "<html><body><div>Offers from " + shop + "</div></body></html>"));
                    return new MockResponse().setBody(answer.toString());
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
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
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    private static String loadedHtml(WebView webView) {
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        return loaded == null ? null : loaded.data;
    }

    private Application startProgram() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES);
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        PreferenceUtils.putPreference(app, ImprovementPlanClient.PREF_SERVER_URL, server.url("/cps/").toString());
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        return app;
    }

    private static Intent nextStarted(android.app.Activity from, Class<?> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** The mall card's page of the panel once it is loaded, or null. */
    private static WebView loadedOffers(PanelActivity panel) throws InterruptedException {
        WebView[] offers = new WebView[1];
        waitFor(() -> {
            CommonPanelResultFragment results = find(panel.getSupportFragmentManager(), CommonPanelResultFragment.class);
            if (results == null || results.getView() == null) return false;
            offers[0] = results.getView().findViewById(com.coloros.ocrscanner.R.id.panel_mall_web_view);
            return offers[0] != null && loadedHtml(offers[0]) != null;
        });
        return offers[0] != null && loadedHtml(offers[0]) != null ? offers[0] : null;
    }

    @Test
    public void pickedSubjectShowsMallOffersAndOpensTheTappedOne() throws Exception {
        Application app = startProgram();
        CameraActivity home = Robolectric.buildActivity(CameraActivity.class,
                new Intent("coloros.intent.action.OBJECT_SCANNER")).setup().get();
        ObjectMainPageFragment page = find(home.getSupportFragmentManager(), ObjectMainPageFragment.class);
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.YELLOW);
        page.onImageCaptured(picture, false, null);
        Intent started = nextStarted(home, PanelActivity.class);
        assertNotNull("the result panel is started", started);

        PanelActivity panel = Robolectric.buildActivity(PanelActivity.class, started).setup().get();
        WebView[] offers = {loadedOffers(panel)};
        assertNotNull("the mall card's page is loaded", offers[0]);
        assertTrue(loadedHtml(offers[0]), loadedHtml(offers[0]).contains("Offers from"));
        assertEquals(1, server.getRequestCount());
        View mallCard = panel.findViewById(com.coloros.ocrscanner.R.id.panel_mall_container);
        waitFor(() -> mallCard.isShown());
        assertTrue("the mall card is shown", mallCard.isShown());

        // the page's script reports a tapped offer through the native bridge
        MallContentCpsHtml.NativeBridge bridge =
                (MallContentCpsHtml.NativeBridge) shadowOf(offers[0]).getJavascriptInterface("android_native");
        while (shadowOf(app).getNextStartedActivity() != null) { }
        bridge.clickItemAction("{\"url\":\"https://shop.example/item/42\",\"mallType\":\"shop\"}");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tapped offer is opened", opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.example/item/42", opened.getDataString());
        // and the tap reaches tracking
        assertTrue(SuperTextTracker.events().stream().anyMatch(e -> e.getEventName().equals("click_mall_product")
                && "https://shop.example/item/42".equals(e.getProperties().get("product_link"))));
    }

    @Test
    public void sharedPictureShowsTheMallOffersOfItsProducts() throws Exception {
        Application app = startProgram();
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        File file = new File(app.getCacheDir(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").setClassName(app, ShareActivity.class.getName())
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
        Intent bridgeIntent = nextStarted(share, EmptyBridgeActivity.class);
        assertNotNull("the picture goes to the product search", bridgeIntent);
        EmptyBridgeActivity bridge = Robolectric.buildActivity(EmptyBridgeActivity.class, bridgeIntent).setup().get();
        Intent started = nextStarted(bridge, PanelExtActivity.class);
        assertNotNull("the result panel is started", started);

        PanelExtActivity panel = Robolectric.buildActivity(PanelExtActivity.class, started).setup().get();
        WebView offers = loadedOffers(panel);
        assertNotNull("the mall card's page is loaded", offers);
        assertTrue(loadedHtml(offers), loadedHtml(offers).contains("Offers from"));
        RecordedRequest request = server.takeRequest();
        assertEquals("/cps/similarProducts", request.getPath());
    }

    /** A failed mall request still ends the panel's loading: no offers card, the no-result state. */
    @Test
    public void failedMallRequestShowsNoOffers() throws Exception {
        failing = true;
        startProgram();
        CameraActivity home = Robolectric.buildActivity(CameraActivity.class,
                new Intent("coloros.intent.action.OBJECT_SCANNER")).setup().get();
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.CYAN);
        find(home.getSupportFragmentManager(), ObjectMainPageFragment.class).onImageCaptured(picture, false, null);
        Intent started = nextStarted(home, PanelActivity.class);
        assertNotNull("the result panel is started", started);
        PanelActivity panel = Robolectric.buildActivity(PanelActivity.class, started).setup().get();
        waitFor(() -> panel.findViewById(com.coloros.ocrscanner.R.id.lottie_no_result) != null);
        assertNotNull("the no-result state shows", panel.findViewById(com.coloros.ocrscanner.R.id.lottie_no_result));
        assertEquals(1, server.getRequestCount());
        View mallCard = panel.findViewById(com.coloros.ocrscanner.R.id.panel_mall_container);
        assertTrue("no offers card", mallCard == null || !mallCard.isShown());
    }
}
