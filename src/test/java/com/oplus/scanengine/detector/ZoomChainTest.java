package com.oplus.scanengine.detector;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.oplus.scanengine.common.data.BarcodeFormat;
import com.oplus.scanengine.common.data.QBarScanResult;
import com.oplus.scanengine.core.chain.IChainCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Only camera results without text get a predicted zoom; no results fail the chain. */
@RunWith(RobolectricTestRunner.class)
public class ZoomChainTest {

    private static QBarScanResult result(String text) {
        QBarScanResult r = new QBarScanResult(text, BarcodeFormat.QR_CODE, new Rect(400, 400, 600, 600));
        r.setFromCamera(true);
        r.setWidth(1000);
        r.setHeight(1000);
        r.setMMaxZoomValue(7);
        return r;
    }

    @Test
    public void zoomsEmptyCameraResultsOnly() {
        QBarScanResult empty = result(""), read = result("x");
        String[] got = new String[1];
        IChainCall<QBarScanResult[]> call = new IChainCall<QBarScanResult[]>() {
            public void onIntercept() {}
            public void onSuccess(QBarScanResult[] r) { got[0] = "ok"; }
            public void onError(Exception e) { got[0] = "error " + e; }
            public void onFailed() { got[0] = "failed"; }
        };
        ZoomChain chain = new ZoomChain(RuntimeEnvironment.getApplication());
        chain.dispatch(new QBarScanResult[]{empty, read}, call);
        assertEquals("ok", got[0]);
        assertEquals(44, empty.getMMaxZoomValue());
        assertEquals(7, read.getMMaxZoomValue());
        chain.dispatch(new QBarScanResult[0], call);
        assertEquals("failed", got[0]);
    }
}
