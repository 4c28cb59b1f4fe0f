package AppResources;

/**
 * String ids under the names that the single-image clip screen uses; each names a string of the
 * app's res/.
 */
public final class StringResources {
    public static final int clip_title = com.coloros.ocrscanner.R.string.clipTitle;
    public static final int doc_confirm = com.coloros.ocrscanner.R.string.confirm;
}
