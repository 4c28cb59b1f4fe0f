package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_excel_edit to the screen that serves it.
 */
public final class ActivityRouterF {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_excel_edit", com.oplus.scanner.ui.document.mainpage.excel.ExcelClipActivity.class);
    }
}
