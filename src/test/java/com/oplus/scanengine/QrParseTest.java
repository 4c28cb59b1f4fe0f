package com.oplus.scanengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;

import com.oplus.scanengine.common.data.AddressBookParserData;
import com.oplus.scanengine.common.data.BarcodeFormat;
import com.oplus.scanengine.common.data.ParseData;
import com.oplus.scanengine.common.data.ParsedResultType;
import com.oplus.scanengine.common.data.QBarScanResult;
import com.oplus.scanengine.common.settings.GlobalConfig;
import com.oplus.scanengine.parser.ParseCallBack;
import com.oplus.scanengine.parser.Parser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * J3: a scanned text is parsed to the result type that picks its router, and the parser rules
 * that this rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class QrParseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void offline() {
        GlobalConfig.INSTANCE.setSupNetParse(false);
        GlobalConfig.INSTANCE.setSecurityDetection(false);
        GlobalConfig.INSTANCE.setTextDirectBrowser(false);
    }

    /** The parse result, or null when the parser reports failure. */
    private ParseData parse(String text, BarcodeFormat format) throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        ParseData[] out = new ParseData[1];
        Parser.Companion.getInstance().parse(context, new QBarScanResult(text, format, new Rect()), new ParseCallBack() {
            @Override
            public void onSuccess(ParseData parseData) {
                out[0] = parseData;
                latch.countDown();
            }

            @Override
            public void onFailed() {
                latch.countDown();
            }
        });
        assertTrue("parser answered", latch.await(20, TimeUnit.SECONDS));
        return out[0];
    }

    @Test
    public void urlAndWifiCodesGetTheirTypes() throws Exception {
        ParseData url = parse("https://www.example.com/menu?id=7", BarcodeFormat.QR_CODE);
        assertEquals(ParsedResultType.URI, url.getType());
        assertEquals("https://www.example.com/menu?id=7", url.getDisplayResult());
        assertEquals("www.example.com", url.getDescription(context));

        ParseData wifi = parse("WIFI:T:WPA;S:Home Net;P:pa\\;ss;;", BarcodeFormat.QR_CODE);
        assertEquals(ParsedResultType.WIFI, wifi.getType());
        assertEquals("Home Net", wifi.getDescription(context));
        assertTrue(wifi.getDisplayResult(), wifi.getDisplayResult().contains("P:pa\\;ss;"));
    }

    @Test
    public void emptyCodeFails() throws Exception {
        assertNull(parse("", BarcodeFormat.QR_CODE));
    }

    @Test
    public void wifiWithoutNetworkNameIsNotWifi() throws Exception {
        ParseData data = parse("WIFI:T:WPA;P:secret;;", BarcodeFormat.QR_CODE);
        assertTrue(data.getType() != ParsedResultType.WIFI);
    }

    @Test
    public void oneDimensionalCodesAreBarcodesOrCameraText() throws Exception {
        assertEquals(ParsedResultType.BARCODE, parse("6901234567892", BarcodeFormat.EAN_13).getType());
        GlobalConfig.INSTANCE.setTextDirectBrowser(true);
        assertEquals(ParsedResultType.CAMERA_TEXT, parse("6901234567892", BarcodeFormat.EAN_13).getType());
    }

    @Test
    public void contactPhoneAndMailCodes() throws Exception {
        ParseData card = parse("MECARD:N:Lee,Ann;TEL:5551234;EMAIL:ann@example.com;;", BarcodeFormat.QR_CODE);
        assertEquals(ParsedResultType.ADDRESSBOOK, card.getType());
        AddressBookParserData contact = (AddressBookParserData) card;
        assertEquals("5551234", contact.getPhoneNumbers()[0]);
        assertEquals("ann@example.com", contact.getEmails()[0]);

        assertEquals(ParsedResultType.TEL, parse("tel:5551234", BarcodeFormat.QR_CODE).getType());
        assertEquals(ParsedResultType.EMAIL_ADDRESS, parse("mailto:ann@example.com", BarcodeFormat.QR_CODE).getType());
        assertEquals(ParsedResultType.SMS, parse("SMSTO:5551234:hi", BarcodeFormat.QR_CODE).getType());
    }

    @Test
    public void longDescriptionsAreCut() throws Exception {
        ParseData data = new ParseData(ParsedResultType.TEXT, "abcdefghijklmnopqrstuvwxyz", null);
        assertEquals("abcdefghijklmnopqrs...", data.getDescription(context));
    }
}
