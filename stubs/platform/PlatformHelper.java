// Stand-in for the system-extension SDK's PlatformHelper: whether the device runs the newer vendor OS layer. A stock
// device has none (its OplusBuild version is 0), so the wrappers take their older branch.
package platform;

import com.oplus.os.OplusBuild;

public final class PlatformHelper {
    private PlatformHelper() {
    }

    public static boolean isOplus() {
        return OplusBuild.getOplusOSVERSION() > 0;
    }
}
