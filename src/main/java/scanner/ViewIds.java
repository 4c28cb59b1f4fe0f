package scanner;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class ViewIds {
    public static final int addAfterButton = com.coloros.ocrscanner.R.id.addAfterButton;
    public static final int addBeforeButton = com.coloros.ocrscanner.R.id.addBeforeButton;
    public static final int addPageContainer = com.coloros.ocrscanner.R.id.addPageContainer;
    public static final int deleteButton = com.coloros.ocrscanner.R.id.deleteButton;
    public static final int overlayContainer = com.coloros.ocrscanner.R.id.overlayContainer;
    public static final int previewImage = com.coloros.ocrscanner.R.id.previewImage;
    public static final int previewRoot = com.coloros.ocrscanner.R.id.previewRoot;
    public static final int previewStub = com.coloros.ocrscanner.R.id.previewStub;
}
