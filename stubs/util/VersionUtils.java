// Stand-in for the system-extension SDK's VersionUtils: whether the vendor OS API that the wrappers call is there.
// A stock device's extension API level is 0, so it isn't.
package util;

import com.oplus.os.OplusBuild;

public final class VersionUtils {
    private VersionUtils() {
    }

    public static boolean isApiSupported() {
        return OplusBuild.VERSION.SDK_VERSION > 0;
    }
}
