package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_bridge to the screen that serves it.
 */
public final class ActivityRouterA {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_bridge", com.oplus.scanner.other.bridge.EmptyBridgeActivity.class);
    }
}
