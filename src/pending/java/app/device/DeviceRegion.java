/*
 * Reads region and brand from system properties and the package manager, and every region reader
 * reports OC as CN. getRegion picks its property by OsVersion.current(), while
 * getRegionWithFallback tries a primary key and falls back to a second one when that reads empty.
 */
package app.device;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import deviceconfig.BrandNames;
import deviceconfig.PropertyKeys;

import system.OsVersion;
import system.SystemProps;

public class DeviceRegion {

    private static String readRegionFallback() {
        String region = SystemProps.get(PropertyKeys.fallbackRegionKey(), "CN");
        // OC is reported as CN.
        return "OC".equalsIgnoreCase(region) ? "CN" : region;
    }

    public static String getRegion() {
        // At 22 or above the default is empty rather than CN, and no fallback is tried.
        String region = OsVersion.current() >= 22
                ? SystemProps.get(PropertyKeys.currentRegionKey(), "")
                : SystemProps.get(PropertyKeys.legacyRegionKey(), "CN");
        return "OC".equalsIgnoreCase(region) ? "CN" : region;
    }

    public static String getRegionWithFallback() {
        String region = SystemProps.get(PropertyKeys.primaryRegionKey(), "CN");
        if (TextUtils.isEmpty(region)) {
            region = readRegionFallback();
        } else if ("OC".equalsIgnoreCase(region)) {
            // OC is reported as CN.
            region = "CN";
        }

        return region;
    }

    public static boolean isCurrentBrand() {
        String expectedBrand = BrandNames.brand();
        // Matches if the expected brand equals Build.BRAND or the sub-brand property, ignoring
        // case.
        return expectedBrand.equalsIgnoreCase(Build.BRAND)
                || expectedBrand.equalsIgnoreCase(SystemProps.get(
                "ro.product.brand.sub", BrandNames.defaultSubBrand()));
    }

    public static boolean isSupportedDevice(Context context) {
        String mobile = BrandNames.supportedBrand();
        // Any one suffices: the device feature, the supported brand, or the fixed Kepler brand
        // literal.
        return context.getPackageManager().hasSystemFeature(PropertyKeys.deviceFeature())
                || mobile.equalsIgnoreCase(Build.BRAND)
                || "Kepler".equalsIgnoreCase(Build.BRAND);
    }
}
