/*
 * Holds the package name of the current top app in a static field reached through the single
 * INSTANCE, so every caller shares one value; setTopAppPkgName must run before isInTopApp can
 * report a match.
 */
package com.oplus.scanengine.router;

public final class ImgRecognizeExtraInfoRepository {

    public static final ImgRecognizeExtraInfoRepository INSTANCE = new ImgRecognizeExtraInfoRepository();

    private static String topAppPkgName;

    private ImgRecognizeExtraInfoRepository() {
    }

    public final String getTopAppPkgName() {
        return topAppPkgName;
    }

    /**
     * Returns false while no name has been set, even when packageName is null.
     */
    public final boolean isInTopApp(String packageName) {
        if (topAppPkgName != null) {
            return topAppPkgName.equals(packageName);
        }
        return false;
    }

    public final void setTopAppPkgName(String topAppName) {
        topAppPkgName = topAppName;
    }
}
