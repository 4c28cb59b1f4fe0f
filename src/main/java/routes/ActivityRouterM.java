package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_privacy_collect_info to the screen that serves it.
 */
public final class ActivityRouterM {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_privacy_collect_info", com.oplus.scanner.ui.privacy.ext.activities.CollectPersonalInfoActivity.class);
    }
}
