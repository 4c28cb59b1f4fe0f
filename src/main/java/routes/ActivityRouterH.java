package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_panel_ext to the screen that serves it.
 */
public final class ActivityRouterH {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_panel_ext", com.oplus.scanner.ui.panel.PanelExtActivity.class);
    }
}
