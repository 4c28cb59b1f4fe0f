package uires;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class IdResources {
    public static final int progress_bar = com.coloros.ocrscanner.R.id.progress_bar;
}
