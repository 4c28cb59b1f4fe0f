// Stand-in for the OS extension com.oplus.coreapp.appfeature.AppFeatureProviderUtils, which reads
// the vendor's app-feature provider. A stock device has no such provider: here a feature is on when
// the device declares it among Android's own system features (PackageManager.hasSystemFeature of the
// feature's name). A stock device declares none of these, so every feature reads as its default (or
// as absent); a test declares one with ShadowPackageManager.setSystemFeature, like a device that has it.
package com.oplus.coreapp.appfeature;

import android.app.Application;
import android.content.ContentResolver;

import com.oplus.scanner.common.utils.ApplicationHolder;

public class AppFeatureProviderUtils {
    /** A boolean feature's value: on when the device declares it, else the given default. */
    public static boolean c(ContentResolver resolver, String feature, boolean defaultValue) {
        return declared(feature) || defaultValue;
    }

    /** Whether the feature is declared. */
    public static boolean g(ContentResolver resolver, String feature) {
        return declared(feature);
    }

    // The resolver doesn't hand out its context: the program's application holds the PackageManager.
    private static boolean declared(String feature) {
        Application app = ApplicationHolder.getApplication();
        return app != null && app.getPackageManager().hasSystemFeature(feature);
    }
}
