package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_settings to the screen that serves it.
 */
public final class ActivityRouterQ {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_settings", com.oplus.scanner.ui.settings.SettingsActivity.class);
    }
}
