// Stand-in for the Alipay "inside" SDK (not served by any registry): the wallet server's answer to a code-route request.
package com.alipay.android.phone.inside.scan.rpc;

public class RouteRes {
    public boolean success;
    public int resultCode;
}
