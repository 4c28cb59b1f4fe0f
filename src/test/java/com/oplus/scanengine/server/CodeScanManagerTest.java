package com.oplus.scanengine.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oplus.scanengine.common.settings.GlobalConfig;
import com.oplus.scanengine.server.core.CodeScanManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * J17: the code-scan service's engine takes a client's frame, finds and decodes the code in it,
 * then parses and routes the chosen code; a frame without a code takes the detect-failed path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CodeScanManagerTest {

    private static final int SIZE = 300;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void offline() {
        GlobalConfig.INSTANCE.setSupNetParse(false);
        GlobalConfig.INSTANCE.setSecurityDetection(false);
        GlobalConfig.INSTANCE.setDefaultType(0);
    }

    /** The frame as ARGB bytes, as a client puts it in shared memory (pixel stride 4). */
    private ScanResultWrap scan(Bitmap frame) throws Exception {
        ByteBuffer pixels = ByteBuffer.allocate(frame.getByteCount());
        frame.copyPixelsToBuffer(pixels);
        CountDownLatch done = new CountDownLatch(1);
        ScanResultWrap[] out = new ScanResultWrap[1];
        CodeScanManager.INSTANCE.handlerData(app, pixels.array(), frame.getWidth(), frame.getHeight(), 4, 1f,
                wrap -> {
                    out[0] = wrap;
                    done.countDown();
                });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return out[0];
    }

    private static Bitmap qrFrame(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Test
    public void frameWithALinkIsDecodedParsedAndRoutedToTheBrowser() throws Exception {
        ScanResultWrap scan = scan(qrFrame("https://www.example.com/menu?id=7"));
        assertEquals(Integer.valueOf(0), scan.getErrorCode());
        assertEquals("https://www.example.com/menu?id=7", scan.getCodeList().get(0).getText());

        CountDownLatch parsed = new CountDownLatch(1);
        int[] parseCode = {-1};
        CodeScanManager.INSTANCE.handleParserResult(app, 0, (code, scanOnce) -> {
            parseCode[0] = code;
            parsed.countDown();
        });
        assertTrue(parsed.await(20, TimeUnit.SECONDS));
        assertEquals(0, parseCode[0]);

        int[] routed = {-1};
        CodeScanManager.INSTANCE.handleRouterResult(app, "com.example.client", new CodeScanManager.RouterCallback() {
            @Override
            public void onSaveBitmap(byte[] bytes, Integer width, Integer height, boolean flag) {
            }

            @Override
            public void onRouter(int code, String type, String text) {
                routed[0] = code;
            }

            @Override
            public void onJump(String type, String contentText, String insecurityType) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.example.com/menu?id=7", started.getDataString());
        assertEquals(0, routed[0]);
    }

    @Test
    public void aLinkRoutedThroughTheBoundServiceGoesToWeChatWithoutADialog() throws Exception {
        scan(qrFrame("https://www.example.com/menu?id=7"));
        CodeScanService service = org.robolectric.Robolectric.buildService(CodeScanService.class).create().get();
        IScanServer server = (IScanServer) service.onBind(new Intent());
        CountDownLatch parsed = new CountDownLatch(1);
        server.processParser(0, new IParserResultCallback.Stub() {
            @Override
            public void onParserResult(com.oplus.scanengine.server.ParserResultWrap parse) {
                parsed.countDown();
            }
        });
        assertTrue(parsed.await(20, TimeUnit.SECONDS));

        // the service's callers get WeChat for a link; it isn't installed, so the client is told to
        // offer it, and no dialog is built on the service's context (the main thread would die)
        String[] jump = new String[2];
        server.processRouter("com.example.client", new IRouterResultCallback.Stub() {
            @Override
            public void onRouterResult(int index, String type, String content) {
            }

            @Override
            public void onJump(String type, String pkgName, String title) {
                jump[0] = type;
                jump[1] = pkgName;
            }

            @Override
            public void onSaveBitmap(int x, int y, int size, boolean isAttach) {
            }
        });
        for (int i = 0; i < 100 && jump[1] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals("com.tencent.mm", jump[1]);
    }

    @Test
    public void frameWithoutACodeReportsDetectFailed() throws Exception {
        Bitmap blank = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertEquals(Integer.valueOf(-1001), scan(blank).getErrorCode());
    }
}
