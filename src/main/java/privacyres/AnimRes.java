package privacyres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class AnimRes {
    public static final int close_enter = com.coloros.ocrscanner.R.anim.close_enter;
    public static final int close_exit = com.coloros.ocrscanner.R.anim.close_exit;
}
