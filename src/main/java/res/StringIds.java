package res;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class StringIds {
    public static final int torch_manager_client_0000 = com.coloros.ocrscanner.R.string.torch_manager_client_0000;
    public static final int torch_manager_client_0001 = com.coloros.ocrscanner.R.string.torch_manager_client_0001;
}
