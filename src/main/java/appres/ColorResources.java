package appres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class ColorResources {
    public static final int toolNameText = com.coloros.ocrscanner.R.color.toolNameText;
}
