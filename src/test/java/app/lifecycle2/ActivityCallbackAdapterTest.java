package app.lifecycle2;

import static org.junit.Assert.assertEquals;

import app.camera3.CameraActivityCallbacks;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A camera module wrapped by the adapter hears each lifecycle step under its own name. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCallbackAdapterTest {

    @Test
    public void lifecycleStepsReachTheSameNamedCallbacks() {
        List<String> heard = new ArrayList<>();
        CameraActivityCallbacks module = new CameraActivityCallbacks() {
            @Override public void onStart() { heard.add("start"); }
            @Override public void onResume() { heard.add("resume"); }
            @Override public void onPause() { heard.add("pause"); }
            @Override public void onStop() { heard.add("stop"); }
            @Override public void onDestroy() { heard.add("destroy"); }
        };
        ActivityCallbackAdapter adapter = new ActivityCallbackAdapter(module);

        adapter.onStart();
        adapter.onResume();
        adapter.onPostResume();
        adapter.onPause();
        adapter.onStop();
        adapter.onDestroy();

        assertEquals(List.of("start", "resume", "pause", "stop", "destroy"), heard);
    }
}
