package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_panel to the screen that serves it.
 */
public final class ActivityRouterG {

    public void register(HashMap<String, Class<?>> map) {
        // No screen class in the tree serves it (PanelActivity is missing).
    }
}
