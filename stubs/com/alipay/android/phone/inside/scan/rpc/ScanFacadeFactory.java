// Stand-in for the Alipay "inside" SDK (not served by any registry): the RPC facade to the wallet's gateway. The
// gateway answers signed-in SDKs only; this program has none, so a request fails as one without a
// session does.
package com.alipay.android.phone.inside.scan.rpc;

public final class ScanFacadeFactory {
    private static final ScanFacade FACADE = new ScanFacade();

    private ScanFacadeFactory() {
    }

    public static ScanFacade getScanFacade() {
        return FACADE;
    }

    public static final class ScanFacade {
        public RouteRes route(RouteCommandReq request) {
            throw new IllegalStateException("no wallet session for the code-route request");
        }
    }
}
