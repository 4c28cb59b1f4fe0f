package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_use_process_info to the screen that serves it.
 */
public final class ActivityRouterV {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_use_process_info", com.oplus.scanner.ui.privacy.ext.activities.UseProcessInfoActivity.class);
    }
}
