package nd;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class ViewIds {
    public static final int lottieView = com.coloros.ocrscanner.R.id.lottieView;
}
