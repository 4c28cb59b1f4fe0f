// Stand-in for the Alipay "inside" SDK (not served by any registry): what the host reports to the SDK. This
// program reports no location.
package com.alipay.android.phone.inside.commonbiz.ids;

import com.alipay.android.phone.inside.commonbiz.ids.model.LocationInfo;

public final class OutsideConfig {
    private static LocationInfo locationInfo;

    private OutsideConfig() {
    }

    public static LocationInfo getLocationInfo() {
        return locationInfo;
    }
}
