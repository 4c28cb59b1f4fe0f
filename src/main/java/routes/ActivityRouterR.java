package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_super_text to the screen that serves it.
 */
public final class ActivityRouterR {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_super_text", com.oplus.scanner.ui.text.supertext.SuperTextActivity.class);
    }
}
