package common;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class AnimRes {
    public static final int enter = com.coloros.ocrscanner.R.anim.enter;
    public static final int exit = com.coloros.ocrscanner.R.anim.exit;
    public static final int none = com.coloros.ocrscanner.R.anim.none;
}
