// Stand-in for the OS extension com.oplus.coreapp.appfeature.AppFeatureProviderUtils, which reads
// the vendor's app-feature provider: a stock device has no such provider, so every feature reads
// as its default (or as absent).
package com.oplus.coreapp.appfeature;

import android.content.ContentResolver;

public class AppFeatureProviderUtils {
    /** A boolean feature's value, or the given default. */
    public static boolean c(ContentResolver resolver, String feature, boolean defaultValue) {
        return defaultValue;
    }

    /** Whether the feature is declared. */
    public static boolean g(ContentResolver resolver, String feature) {
        return false;
    }
}
