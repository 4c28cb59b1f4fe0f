package AppResources;

/**
 * Animation ids under the names that the single-image clip screen uses; each names an animation of
 * the app's res/.
 */
public final class AnimRes {
    public static final int activity_enter = com.coloros.ocrscanner.R.anim.activity_open_enter;
    public static final int activity_hold = com.coloros.ocrscanner.R.anim.activity_hold;
    public static final int activity_exit = com.coloros.ocrscanner.R.anim.activity_close_exit;
}
