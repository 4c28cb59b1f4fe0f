package com.coloros.ocrscanner.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.TextView;

import com.coloros.ocrscanner.R;
import com.oplus.scanner.common.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import scanner.cps.ImprovementPlanClient;

/**
 * The older object result screen, started with a picture's path, sends the picture to the
 * object-recognition server (a local server at the mall-server setting's address) and lists the
 * object it answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeneralResultActivityTest {

    @Test
    public void listsTheObjectTheServerRecognises() throws Exception {
        MockWebServer server = new MockWebServer();
        String book = "{\"result\":{\"book\":[{\"title\":\"Moby Dick\",\"description\":\"A whale\"}]}}";
        server.enqueue(new MockResponse().setBody(new JSONObject().put("code", "0").put("company", "baidu")
                .put("data", book).toString()));
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putPreference(app, ImprovementPlanClient.PREF_SERVER_URL, server.url("/scan/").toString());
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        File file = new File(app.getCacheDir(), "object.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        GeneralResultActivity activity = Robolectric.buildActivity(GeneralResultActivity.class,
                new Intent(app, GeneralResultActivity.class).putExtra("extra_scan_image_path", file.getPath())).setup().get();
        TextView title = null;
        for (int i = 0; i < 500 && title == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
            title = activity.findViewById(R.id.local_content_title);
        }
        assertNotNull("the recognised object is listed", title);
        assertEquals("Moby Dick", title.getText().toString());
        assertEquals("/scan/object/detect", server.takeRequest().getPath());
        server.shutdown();
    }
}
