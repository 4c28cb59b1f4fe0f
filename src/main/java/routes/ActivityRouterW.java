package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_user_agreement to the screen that serves it.
 */
public final class ActivityRouterW {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_user_agreement", com.oplus.scanner.ui.privacy.ext.activities.UserAgreementActivity.class);
    }
}
