package com.oplus.aiunit.aikit.base.aisdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.oplus.aiunit.core.FramePackage;
import com.oplus.aiunit.core.protocol.common.ErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import callbacks.ClientCallback;
import torvidex.TorviDexDetector;
import zennelin.ZenneLin;
import zennelin.ZenneLinInput;
import zennelin.ZenneLinOutput;

@RunWith(RobolectricTestRunner.class)
public class BaseClientTest {

    static class RecordingCallback implements ClientCallback {
        final List<String> calls = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        FramePackage frame;

        @Override
        public void onCallback(String rspData, String callbackType, FramePackage framePackage) {
            calls.add("callback " + callbackType + " " + rspData);
            frame = framePackage;
            done.countDown();
        }

        @Override
        public void onError(int errorCode, String errorMsg, String expends) {
            calls.add("error " + errorCode + " " + errorMsg + " " + expends);
            done.countDown();
        }
    }

    private BaseClient<ZenneLinInput, ZenneLinOutput, ZenneLin<ZenneLinInput, ZenneLinOutput>> client() {
        Application app = RuntimeEnvironment.getApplication();
        return new BaseClient<ZenneLinInput, ZenneLinOutput, ZenneLin<ZenneLinInput, ZenneLinOutput>>(
                app, "scanner", new TorviDexDetector(app, "scanner", "ink_saver"), "TestClient") {
        };
    }

    private static FramePackage frame(String type, String json) {
        FramePackage frame = new FramePackage();
        frame.setParam("custom::callback_type", type);
        frame.setParam("package::json_result", json);
        return frame;
    }

    @Test
    public void resultAndErrorFramesReachTheirCallbacks() {
        RecordingCallback callback = new RecordingCallback();
        FramePackage result = frame("callback_method_on_result", "[{\"text\":\"a\"}]");
        client().dispatchCallback(result, callback);
        client().dispatchCallback(frame("callback_method_on_error",
                "{\"errorCode\":800002,\"errorMsg\":\"bad image\",\"expends\":\"ink\"}"), callback);
        // An error payload without its keys gives 0 and empty strings.
        client().dispatchCallback(frame("callback_method_on_error", "{}"), callback);

        assertEquals(3, callback.calls.size());
        assertEquals("callback callback_method_on_result [{\"text\":\"a\"}]", callback.calls.get(0));
        assertSame(result, callback.frame);
        assertEquals("error 800002 bad image ink", callback.calls.get(1));
        assertEquals("error 0  ", callback.calls.get(2));
    }

    @Test
    public void frameWithoutTypeOrResultIsDropped() {
        RecordingCallback callback = new RecordingCallback();
        FramePackage noType = new FramePackage();
        noType.setParam("package::json_result", "{}");
        client().dispatchCallback(noType, callback);
        client().dispatchCallback(null, callback);
        assertTrue(callback.calls.isEmpty());
    }

    @Test
    public void requestWithoutTheAiServiceReportsItsFailure() throws InterruptedException {
        RecordingCallback callback = new RecordingCallback();
        client().processAsync(new Object(), callback, "method_ink_saver");
        assertTrue(callback.done.await(10, TimeUnit.SECONDS));
        assertEquals(1, callback.calls.size());
        assertTrue(callback.calls.get(0).startsWith("error " + ErrorCode.kErrorServiceNotFound.value() + " "));
        assertNull(callback.frame);
    }
}
