package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_withdraw_privacy to the screen that serves it.
 */
public final class ActivityRouterX {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_withdraw_privacy", com.oplus.scanner.ui.privacy.ext.activities.WithdrawPrivacyActivity.class);
    }
}
