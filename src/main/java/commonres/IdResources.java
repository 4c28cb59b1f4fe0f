package commonres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class IdResources {
    public static final int header = com.coloros.ocrscanner.R.id.header;
}
