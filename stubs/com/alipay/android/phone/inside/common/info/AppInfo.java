// Stand-in for the Alipay "inside" SDK (not served by any registry): the host product that the SDK was set up for.
// The host hands these in when it sets the SDK up; this program never does, so they stay unset.
package com.alipay.android.phone.inside.common.info;

public final class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();

    private String productId;
    private String productVersion;
    private String productChannel;

    private AppInfo() {
    }

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getProductChannel() {
        return productChannel;
    }
}
