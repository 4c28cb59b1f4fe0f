package com.coloros.ocrscanner.repository.network.base;

/** Holds the network service that the older object screens send their requests through. */
public final class ServiceHolder {
    private static final ServiceHolder INSTANCE = new ServiceHolder();

    public static ServiceHolder getInstance() {
        return INSTANCE;
    }

    public NetworkManager getDelegate() {
        return NetworkManager.getInstance();
    }
}
