package res.ids;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class AnimIds {
    public static final int finishEnter = com.coloros.ocrscanner.R.anim.finish_enter;
    public static final int finishExit = com.coloros.ocrscanner.R.anim.finish_exit;
}
