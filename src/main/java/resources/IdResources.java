package resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class IdResources {
    public static final int backButton = com.coloros.ocrscanner.R.id.backButton;
    public static final int bottomContainer = com.coloros.ocrscanner.R.id.bottomContainer;
    public static final int header = com.coloros.ocrscanner.R.id.header;
    public static final int pageIndicator = com.coloros.ocrscanner.R.id.pageIndicator;
    public static final int pictureFragmentContainer = com.coloros.ocrscanner.R.id.pictureFragmentContainer;
    public static final int saveButton = com.coloros.ocrscanner.R.id.saveButton;
    public static final int toolRecyclerView = com.coloros.ocrscanner.R.id.toolRecyclerView;
}
