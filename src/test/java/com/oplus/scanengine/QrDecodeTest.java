package com.oplus.scanengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oplus.scanengine.common.data.QBarScanResult;
import com.oplus.scanengine.decoder.DecodeCallBack;
import com.oplus.scanengine.decoder.Decoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * J3: a QR code image goes through the engine's decoder (Decoder, QR index 1) and comes back as
 * its text; an image without a code takes the decoder's "seen but not read" result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrDecodeTest {

    static Bitmap qrBitmap(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** Keeps the decoder's results and opens the latch on either answer. */
    private static DecodeCallBack answerInto(ArrayList<QBarScanResult> results, CountDownLatch latch) {
        return new DecodeCallBack() {
            @Override
            public void onResult(ArrayList<QBarScanResult> resultList) {
                results.addAll(resultList);
                latch.countDown();
            }

            @Override
            public void onFailed() {
                latch.countDown();
            }
        };
    }

    static QBarScanResult decode(Bitmap bitmap) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CountDownLatch latch = new CountDownLatch(1);
        ArrayList<QBarScanResult> results = new ArrayList<>();
        Decoder.Companion.getInstance().decode(context, bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), 1,
                answerInto(results, latch));
        assertTrue("decoder answered", latch.await(20, TimeUnit.SECONDS));
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void decodesAGeneratedQrCodeToItsText() throws Exception {
        QBarScanResult result = decode(qrBitmap("https://www.example.com/menu?id=7"));
        assertEquals("https://www.example.com/menu?id=7", result.getMShowResult());
        assertEquals(com.oplus.scanengine.common.data.BarcodeFormat.QR_CODE, result.getMScanType());
        assertNotNull(result.getDecodeImg());
    }

    @Test
    public void imageWithoutACodeGivesAnEmptyMaybeResult() throws Exception {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        QBarScanResult result = decode(blank);
        assertEquals("", result.getMShowResult());
        assertEquals(com.oplus.scanengine.common.data.BarcodeFormat.MAYBE_TWO_FORMAT, result.getMScanType());
    }

    @Test
    public void wideBarCodeFrameWithoutACodeGivesAnEmptyMaybeResult() throws Exception {
        // a camera frame 200 wide and 100 high (its NV21 rows are 100 long), searched for a bar code
        byte[] frame = new byte[200 * 100 * 3 / 2];
        CountDownLatch latch = new CountDownLatch(1);
        ArrayList<QBarScanResult> results = new ArrayList<>();
        Decoder.Companion.getInstance().decode(RuntimeEnvironment.getApplication(), frame, 200, 100,
                new Rect(0, 0, 200, 100), 0, answerInto(results, latch));
        assertTrue("decoder answered", latch.await(20, TimeUnit.SECONDS));
        assertEquals(com.oplus.scanengine.common.data.BarcodeFormat.MAYBE_ONE_FORMAT, results.get(0).getMScanType());
    }
}
