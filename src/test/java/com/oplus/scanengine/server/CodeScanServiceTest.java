package com.oplus.scanengine.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SharedMemory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oplus.scanengine.common.settings.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * J17: another app binds the code-scan service, hands it a frame in shared memory, and asks it to
 * parse and route the code found; a frame without a code takes the service's detect-failed path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CodeScanServiceTest {

    private static final int SIZE = 300;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ExecutorService binderThread = Executors.newSingleThreadExecutor();

    private IScanServer bind() {
        CodeScanService service = Robolectric.setupService(CodeScanService.class);
        GlobalConfig.INSTANCE.setSupNetParse(false);
        GlobalConfig.INSTANCE.setSecurityDetection(false);
        return IScanServer.Stub.asInterface(service.onBind(new Intent()));
    }

    /** The frame as ARGB pixels in shared memory, sent from a binder thread as a client does. */
    private ScanResultWrap send(IScanServer server, Bitmap frame) throws Exception {
        ByteBuffer pixels = ByteBuffer.allocate(frame.getByteCount());
        frame.copyPixelsToBuffer(pixels);
        byte[] bytes = pixels.array();
        SharedMemory memory = SharedMemory.create("frame", bytes.length);
        memory.mapReadWrite().put(bytes);
        return binderThread.submit(() ->
                server.processData(true, memory, bytes.length, frame.getWidth(), frame.getHeight(), 4, 1f)
        ).get(30, TimeUnit.SECONDS);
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
        IScanServer server = bind();
        ScanResultWrap scan = send(server, qrFrame("https://www.example.com/menu?id=7"));
        assertEquals(Integer.valueOf(0), scan.getErrorCode());
        assertEquals("https://www.example.com/menu?id=7", scan.getCodeList().get(0).getText());

        CountDownLatch parsed = new CountDownLatch(1);
        ParserResultWrap[] parse = new ParserResultWrap[1];
        server.processParser(0, new IParserResultCallback.Stub() {
            @Override
            public void onParserResult(ParserResultWrap result) {
                parse[0] = result;
                parsed.countDown();
            }
        });
        assertTrue(parsed.await(20, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(0), parse[0].getErrorCode());

        int[] routed = {-1};
        server.processRouter("com.example.client", new IRouterResultCallback.Stub() {
            @Override
            public void onRouterResult(int code, String packageName, String className) {
                routed[0] = code;
            }

            @Override
            public void onJump(String type, String content, String insecurityType) {
            }

            @Override
            public void onSaveBitmap(int size, int width, int height, boolean pixelStride) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.example.com/menu?id=7", started.getDataString());
        assertEquals(0, routed[0]);
    }

    @Test
    public void frameWithoutACodeReportsDetectFailed() throws Exception {
        IScanServer server = bind();
        Bitmap blank = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        ScanResultWrap scan = send(server, blank);
        assertEquals(Integer.valueOf(-1001), scan.getErrorCode());
    }
}
