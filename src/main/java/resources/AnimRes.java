package resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class AnimRes {
    public static final int closeExit = com.coloros.ocrscanner.R.anim.close_exit;
    public static final int openEnter = com.coloros.ocrscanner.R.anim.open_enter;
    public static final int stay = com.coloros.ocrscanner.R.anim.stay;
}
