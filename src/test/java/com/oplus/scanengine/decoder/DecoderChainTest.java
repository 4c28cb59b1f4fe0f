package com.oplus.scanengine.decoder;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oplus.scanengine.common.data.QBarScanResult;
import com.oplus.scanengine.core.chain.IChainCall;
import com.oplus.scanengine.core.data.FrameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** The decode node reads the first frame's code, and fails on no frame. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecoderChainTest {

    @Test
    public void decodesFirstFrameAndFailsOnNone() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("hello", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        ArrayList<FrameData> frames = new ArrayList<>();
        frames.add(new FrameData(null, bitmap, null, 300, 300, false, 1, 1f, 0f));
        String[] got = new String[1];
        IChainCall<QBarScanResult> call = new IChainCall<QBarScanResult>() {
            public void onIntercept() {}
            public void onSuccess(QBarScanResult r) { got[0] = r.mShowResult; }
            public void onError(Exception e) { got[0] = "error " + e; }
            public void onFailed() { got[0] = "failed"; }
        };
        DecoderChain chain = new DecoderChain(RuntimeEnvironment.getApplication());
        chain.dispatch(frames, call);
        assertEquals("hello", got[0]);
        chain.dispatch(new ArrayList<>(), call);
        assertEquals("failed", got[0]);
    }
}
