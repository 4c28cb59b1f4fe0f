package routes;

import java.util.HashMap;

/**
 * Maps the router tag activity_pic2pdf to the screen that serves it.
 */
public final class ActivityRouterI {

    public void register(HashMap<String, Class<?>> map) {
        map.put("activity_pic2pdf", com.oplus.scanner.ui.document.preiview.pic2pdf.DocumentPic2PDFActivity.class);
    }
}
