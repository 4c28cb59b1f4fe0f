// Stand-in for the Alipay "inside" SDK (not served by any registry): the providers that a mini-app
// container registers; this program is no such container, so none is registered.
package com.alipay.android.phone.inside.api.container;

public final class DataProviderManager {
    private static final DataProviderManager INSTANCE = new DataProviderManager();

    private ITinyAppInfoProvider tinyAppInfoProvider;

    private DataProviderManager() {
    }

    public static DataProviderManager getInstance() {
        return INSTANCE;
    }

    public ITinyAppInfoProvider getTinyAppInfoProvider() {
        return tinyAppInfoProvider;
    }
}
