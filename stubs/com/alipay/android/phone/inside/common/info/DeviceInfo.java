// Stand-in for the Alipay "inside" SDK (not served by any registry): the device's id at the wallet's servers, which
// only a signed-in SDK gets; none is here.
package com.alipay.android.phone.inside.common.info;

public final class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    private String clientId;

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public String getClientId() {
        return clientId;
    }
}
