/*
 * Builds a route request for a scanned code and sends it through the scan facade, returning the
 * facade's RouteRes. The request carries four parts: the pai type as given, the raw code under
 * decodeData, scene and location data in extData, and app and device identity in productContext.
 * Location is read from OutsideConfig on every call, while the device string is fixed once per
 * process.
 */
package com.alipay.android.phone.inside.scan.rpc;

import android.os.Build;

import com.alipay.android.phone.inside.common.info.AppInfo;
import com.alipay.android.phone.inside.common.info.DeviceInfo;
import com.alipay.android.phone.inside.commonbiz.ids.OutsideConfig;
import com.alipay.android.phone.inside.commonbiz.ids.model.LocationInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeRouteRequest {

    /**
     * Computed once when the class loads, as brand, model and OS release joined by pipes; a device
     * reporting X, Y and 12 gives "X|Y|12".
     */
    private static final String deviceFingerprint = android.os.Build.BRAND + '|' + android.os.Build.MODEL + '|' + android.os.Build.VERSION.RELEASE;

    public static RouteRes requestRoute(String paiType, String code) throws JSONException {
        RouteCommandReq routeCommandReq = new RouteCommandReq();
        routeCommandReq.paiType = paiType;

        //构造decodeData参数
        Map<String, String> decodeData = new HashMap<String, String>();
        decodeData.put("code", code);
        routeCommandReq.decodeData = decodeData;

        //构造extData参数
        Map<String, String> extData = new HashMap<String, String>();
        extData.put("scene", "alipay-inside-sdk");

        extData.put("sceneChannelId", deviceFingerprint);

        // With no location set, the lbsInfo key is left out of extData entirely. With one, its
        // five fields go in as a single JSON string, since extData holds only strings. These puts
        // are where the declared JSONException can arise.
        LocationInfo locationInfo = OutsideConfig.getLocationInfo();
        if (locationInfo != null) {
            JSONObject lbsInfo = new JSONObject();
            lbsInfo.put("accuracy", locationInfo.getAccuracy());
            lbsInfo.put("altitude", locationInfo.getAltitude());
            lbsInfo.put("latitude", locationInfo.getLatitude());
            lbsInfo.put("longitude", locationInfo.getLongitude());
            lbsInfo.put("time", locationInfo.getTime());
            extData.put("lbsInfo", lbsInfo.toString());
        }
        routeCommandReq.extData = extData;

        //构造productContext
        Map<String, String> productContext = new HashMap<String, String>();
        AppInfo appInfo = AppInfo.getInstance();
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        productContext.put("productId", appInfo.getProductId());
        productContext.put("productVersion", appInfo.getProductVersion());
        productContext.put("productChannel", appInfo.getProductChannel());
        productContext.put("clientId", deviceInfo.getClientId());
        routeCommandReq.productContext = productContext;

        //rpc调用
        return ScanFacadeFactory.getScanFacade().route(routeCommandReq);
    }
}
