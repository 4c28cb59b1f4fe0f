package app.qrscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oplus.scanengine.common.data.ParseData;
import com.oplus.scanengine.common.data.ParsedResultType;
import com.oplus.scanengine.common.data.QBarScanResult;
import com.oplus.scanengine.common.data.UrlParseData;
import com.oplus.scanengine.common.settings.GlobalConfig;
import com.oplus.scanengine.http.HttpHelper;
import com.oplus.scanengine.router.ui.DialogRouterActivity;
import com.oplus.scanner.common.base.types.SubjectType;
import com.oplus.scanner.common.core.cache.DiskCacheManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.scanner.result.QrResultData;

/**
 * J3: with the link check on, a link that the security service flags is not opened at once: the
 * QR tab hands it to the engine's warning dialog, and the link opens only when the user goes on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InsecureLinkScanTest {

    private static final String LINK = "https://prize.example.net/claim?id=1";
    private HttpServer securityService;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // a security service on this machine that flags every link as class 3
        securityService = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        securityService.createContext("/check", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] answer = "{\"code\":\"3\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        securityService.start();
        HttpHelper.setSecurityServiceUrl("http://127.0.0.1:" + securityService.getAddress().getPort() + "/check");
        GlobalConfig.INSTANCE.setSupNetParse(false);
        GlobalConfig.INSTANCE.setSecurityDetection(true);
        GlobalConfig.INSTANCE.setDefaultType(0);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        activity = controller.setup().get();
    }

    @After
    public void tearDown() {
        HttpHelper.setSecurityServiceUrl(null);
        GlobalConfig.INSTANCE.setSecurityDetection(false);
        securityService.stop(0);
    }

    private static Bitmap qrBitmap(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Test
    public void flaggedLinkIsWarnedAboutAndOpensOnlyWhenTheUserGoesOn() throws Exception {
        QrDecodeServiceImpl service = new QrDecodeServiceImpl();
        service.attach(activity);
        String key = DiskCacheManager.Companion.instanceLazy().putBitmap(qrBitmap(LINK));
        QrResultData<UrlParseData, ParseData, QBarScanResult> task = service.createTask(key, SubjectType.QrCode);
        assertEquals(ParsedResultType.INSECURITY, task.getParseData().getType());

        service.dispatch(task.getParseData());
        shadowOf(Looper.getMainLooper()).idle();
        Intent warning = shadowOf(activity).getNextStartedActivity();
        assertNotNull(warning);
        assertEquals(DialogRouterActivity.class.getName(), warning.getComponent().getClassName());
        assertEquals("type_insecurity", warning.getStringExtra("router_type"));
        assertEquals("3", warning.getStringExtra("insecurity_type"));

        DialogRouterActivity screen = Robolectric.buildActivity(DialogRouterActivity.class, warning).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(LINK, opened.getDataString());
    }
}
