package toolres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Drawables {
    public static final int tool_bg = com.coloros.ocrscanner.R.drawable.tool_bg;
    public static final int tool_bg_pressed = com.coloros.ocrscanner.R.drawable.tool_bg_pressed;
}
