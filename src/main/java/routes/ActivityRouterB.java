package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_camera to the screen that serves it.
 */
public final class ActivityRouterB {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_camera", com.oplus.scanner.ui.main.CameraActivity.class);
        // activity_launch (Scanner.startLaunch, the page a first run returns to) is the launcher itself.
        map.put("activity_launch", com.oplus.scanner.ui.main.CameraActivity.class);
    }
}
