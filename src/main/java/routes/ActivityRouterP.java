package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_privacy_third to the screen that serves it.
 */
public final class ActivityRouterP {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_privacy_third", com.oplus.scanner.ui.privacy.ext.activities.ThirdPartyInfoActivity.class);
    }
}
