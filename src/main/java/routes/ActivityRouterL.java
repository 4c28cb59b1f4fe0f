package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_privacy_collect to the screen that serves it.
 */
public final class ActivityRouterL {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_privacy_collect", com.oplus.scanner.ui.privacy.ext.activities.CollectPersonalActivity.class);
    }
}
