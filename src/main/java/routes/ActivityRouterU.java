package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_translate_ext to the screen that serves it.
 */
public final class ActivityRouterU {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_translate_ext", com.oplus.scanner.ui.translate.TranslateExtActivity.class);
    }
}
