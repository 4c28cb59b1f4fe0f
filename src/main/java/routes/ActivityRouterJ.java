package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_pictorial_info to the screen that serves it.
 */
public final class ActivityRouterJ {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_pictorial_info", com.oplus.scanner.ui.privacy.ext.activities.PictorialInfoActivity.class);
    }
}
