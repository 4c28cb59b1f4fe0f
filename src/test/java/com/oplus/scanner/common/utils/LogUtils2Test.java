package com.oplus.scanner.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.log.DocScannerLog;
import com.oplus.docscanner.host.log.LogInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogUtils2Test {

    @Test
    public void formatJsonIndentsObjectsAndArraysAndLeavesOtherTextAlone() {
        assertEquals("{\n    \"a\": 1\n}", LogUtils2.formatJson("{\"a\":1}"));
        assertEquals("[\n    1,\n    2\n]", LogUtils2.formatJson("[1,2]"));
        assertEquals("{broken", LogUtils2.formatJson("{broken"));
        assertEquals("plain", LogUtils2.formatJson("plain"));
    }

    @Test
    public void debugLinesAreLeftOutWhileTheDebugLogPropertyIsOff() {
        LogUtils2.logDebug("LevelCheck", "hidden");
        LogUtils2.logInfo("LevelCheck", "shown");
        List<String> written = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.endsWith("OcrScanner.LevelCheck")) written.add(item.msg);
        }
        assertEquals(List.of("shown"), written);
    }

    @Test
    public void documentScannerLogGoesThroughTheHostInterfaceOnceSet() {
        final List<String> lines = new ArrayList<>();
        DocScannerLog.setLogInterface(new LogInterface() {
            @Override public void d(String tag, String msg) { lines.add("d " + tag + " " + msg); }
            @Override public void i(String tag, String msg) { lines.add("i " + tag + " " + msg); }
            @Override public void w(String tag, String msg) { lines.add("w " + tag + " " + msg); }
            @Override public void e(String tag, String msg) { lines.add("e " + tag + " " + msg); }
            @Override public void e(String tag, String msg, Throwable throwable) { lines.add("e! " + tag + " " + msg); }
            @Override public String formatJson(String message) { return LogUtils2.formatJson(message); }
            @Override public boolean isDebuggable() { return true; }
        });
        DocScannerLog.debug("T", "one");
        DocScannerLog.w("T", "two");
        DocScannerLog.errorWithThrowable("T", "three", new IllegalStateException());
        assertEquals(List.of("d T one", "w T two", "e! T three"), lines);
        assertTrue(DocScannerLog.isDebuggable());
        assertEquals("{\n    \"a\": 1\n}", DocScannerLog.formatJson("{\"a\":1}"));
    }
}
