package loading;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class R {
    public static final class id {
        public static final int loading = com.coloros.ocrscanner.R.id.loading;
        public static final int message = com.coloros.ocrscanner.R.id.message;
    }
    public static final class string {
        public static final int loading_max_text = com.coloros.ocrscanner.R.string.loading_max_text;
    }
    public static final class style {
        public static final int COUIAlertDialog_Center_Style_SupportCenterInPortrait = com.coloros.ocrscanner.R.style.COUIAlertDialog_Center_Style_SupportCenterInPortrait;
    }
}
