package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_capture_ext to the screen that serves it.
 */
public final class ActivityRouterD {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_capture_ext", com.oplus.scanner.ui.object.resultpage.CaptureExtActivity.class);
    }
}
