package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_panel to the screen that serves it.
 */
public final class ActivityRouterG {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_panel", com.oplus.scanner.ui.panel.PanelActivity.class);
    }
}
