package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_translate to the screen that serves it.
 */
public final class ActivityRouterT {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_translate", com.oplus.scanner.ui.translate.TranslateActivity.class);
    }
}
