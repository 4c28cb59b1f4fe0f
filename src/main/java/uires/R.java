package uires;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class R {
    public static final class id {
        public static final int progress = com.coloros.ocrscanner.R.id.progress;
    }
    public static final class style {
        public static final int LoadingDialog = com.coloros.ocrscanner.R.style.LoadingDialog;
    }
}
