package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_super_text_note to the screen that serves it.
 */
public final class ActivityRouterS {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_super_text_note", com.oplus.scanner.ui.text.supertext.SuperTextNoteActivity.class);
    }
}
