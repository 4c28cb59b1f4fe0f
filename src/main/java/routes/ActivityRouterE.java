package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_document_edit to the screen that serves it.
 */
public final class ActivityRouterE {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_document_edit", com.oplus.scanner.ui.document.editpage.DocumentEditActivity.class);
    }
}
