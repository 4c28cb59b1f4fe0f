/*
 * Picks a platform package name: a fixed value when PlatformHelper reports Oplus, otherwise the
 * value from PlatformPackage cast to String, with null turned into an empty string.
 */
package app.platform.pkg;

import platform.PlatformHelper;

public class PackageNameResolver {
    public static String getPackageName() {
        if (PlatformHelper.isOplus()) {
            return "com.oplus.appplatform";
        }
        String pkgName = (String) getRawPackageName();
        return pkgName == null ? "" : pkgName;
    }

    private static Object getRawPackageName() {
        return PlatformPackage.getPlatformPackage();
    }
}
