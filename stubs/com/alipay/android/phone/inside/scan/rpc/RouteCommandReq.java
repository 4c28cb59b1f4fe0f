// Stand-in for the Alipay "inside" SDK (not served by any registry): a code-route request to the wallet server.
package com.alipay.android.phone.inside.scan.rpc;

import java.util.Map;

public class RouteCommandReq {
    public String paiType;
    public Map<String, String> decodeData;
    public Map<String, String> extData;
    public Map<String, String> productContext;
}
