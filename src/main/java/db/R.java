package db;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class R {
    public static final class color {
        public static final int appBarBackground = com.coloros.ocrscanner.R.color.appBarBackground;
    }
    public static final class dimen {
        public static final int navigationHeight = com.coloros.ocrscanner.R.dimen.navigationHeight;
    }
    public static final class drawable {
        public static final int background = com.coloros.ocrscanner.R.drawable.background;
        public static final int navigation_icon = com.coloros.ocrscanner.R.drawable.navigation_icon;
    }
    public static final class id {
        public static final int formula = com.coloros.ocrscanner.R.id.formula;
        public static final int menu = com.coloros.ocrscanner.R.id.menu;
        public static final int menuFirst = com.coloros.ocrscanner.R.id.menuFirst;
        public static final int menuSecond = com.coloros.ocrscanner.R.id.menuSecond;
        public static final int scannerLine = com.coloros.ocrscanner.R.id.scannerLine;
        public static final int tipText = com.coloros.ocrscanner.R.id.tipText;
        public static final int toolbar = com.coloros.ocrscanner.R.id.toolbar;
    }
    public static final class layout {
        public static final int activity_formula = com.coloros.ocrscanner.R.layout.activity_formula;
    }
    public static final class string {
        public static final int action_negative = com.coloros.ocrscanner.R.string.action_negative;
        public static final int action_neutral = com.coloros.ocrscanner.R.string.action_neutral;
        public static final int action_positive = com.coloros.ocrscanner.R.string.action_positive;
        public static final int action_title = com.coloros.ocrscanner.R.string.action_title;
        public static final int convert_error = com.coloros.ocrscanner.R.string.convert_error;
        public static final int error_limit = com.coloros.ocrscanner.R.string.error_limit;
        public static final int error_network = com.coloros.ocrscanner.R.string.error_network;
        public static final int formula_ready = com.coloros.ocrscanner.R.string.formula_ready;
        public static final int formula_tip = com.coloros.ocrscanner.R.string.formula_tip;
        public static final int request_error = com.coloros.ocrscanner.R.string.request_error;
    }
    public static final class style {
        public static final int alertDialog = com.coloros.ocrscanner.R.style.alertDialog;
    }
}
