package appres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Ids {
    public static final int statement_text = com.coloros.ocrscanner.R.id.statement_text;
}
