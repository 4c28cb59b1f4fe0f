package capture.stack;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import capture.CaptureCallback;
import capture.CaptureListener;

@RunWith(RobolectricTestRunner.class)
public class CaptureDispatcherTest {

    private static class Shutter extends CaptureCallback {
        final List<String> events = new ArrayList<>();

        @Override
        public void onCaptureStart() {
            events.add("start");
        }

        @Override
        public void onCaptureFail() {
            events.add("fail");
        }

        @Override
        public void onCapture(Bitmap bitmap) {
            events.add("capture " + bitmap.getWidth());
        }
    }

    @Test
    public void aShutterPressReachesTheRegisteredPreviewOrFailsWithoutOne() {
        Shutter noPreview = new Shutter();
        CaptureDispatcher.INSTANCE.requestCapture(noPreview);
        assertEquals(List.of("fail"), noPreview.events);

        CaptureListener preview = callback -> {
            callback.onStart();
            callback.onSuccess(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        };
        CaptureDispatcher.INSTANCE.addCapture(preview);
        CaptureDispatcher.INSTANCE.addCapture(preview);
        try {
            Shutter shutter = new Shutter();
            CaptureDispatcher.INSTANCE.requestCapture(shutter);
            assertEquals(List.of("start", "capture 4"), shutter.events);
        } finally {
            CaptureDispatcher.INSTANCE.removeCapture(preview);
        }
    }
}
