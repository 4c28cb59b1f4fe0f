package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_privacy to the screen that serves it.
 */
public final class ActivityRouterK {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_privacy", com.oplus.scanner.ui.privacy.activities.PrivacyActivity.class);
    }
}
