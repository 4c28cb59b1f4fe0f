package animres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class AnimIds {
    public static final int loadingAnimation = com.coloros.ocrscanner.R.anim.loading_animation;
}
