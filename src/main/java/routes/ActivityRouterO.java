package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_privacy_list to the screen that serves it.
 */
public final class ActivityRouterO {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_privacy_list", com.oplus.scanner.ui.privacy.ext.activities.PrivacyListActivity.class);
    }
}
