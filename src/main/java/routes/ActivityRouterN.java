package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_privacy_detail to the screen that serves it.
 */
public final class ActivityRouterN {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_privacy_detail", com.oplus.scanner.ui.privacy.ext.activities.PersonalPrivacyActivity.class);
    }
}
