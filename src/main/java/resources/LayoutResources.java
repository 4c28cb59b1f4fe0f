package resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class LayoutResources {
    public static final int activityExtractionEdit = com.coloros.ocrscanner.R.layout.activity_extraction_edit;
    public static final int toolItem = com.coloros.ocrscanner.R.layout.tool_item;
}
