package effectres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class EffectDrawables {
    public static final int noise = com.coloros.ocrscanner.R.drawable.noise;
}
