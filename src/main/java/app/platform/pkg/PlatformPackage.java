/*
 * Supplies a fixed package-name string, typed as Object, for PackageNameResolver to cast.
 */
package app.platform.pkg;

public class PlatformPackage {
    public static Object getPlatformPackage() {
        return "com.heytap.appplatform";
    }
}
