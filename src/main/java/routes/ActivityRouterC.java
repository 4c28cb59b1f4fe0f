package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_capture to the screen that serves it.
 */
public final class ActivityRouterC {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_capture", com.oplus.scanner.ui.object.resultpage.CaptureActivity.class);
    }
}
