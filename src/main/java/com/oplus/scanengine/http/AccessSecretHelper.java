/*
 * Returns the app id and secret key for the current caller type, reading it from GlobalConfig on
 * each call and mapping it to the OcrScanner or OPlusCamera constants. Any other type yields an
 * empty string. The two getters read the type separately, so a pair fetched in two calls only
 * matches if the type stays the same between them.
 */
package com.oplus.scanengine.http;

import com.oplus.scanengine.common.settings.FunctionType;
import com.oplus.scanengine.common.settings.GlobalConfig;
import com.oplus.scanengine.http.data.OPlusCamera;
import com.oplus.scanengine.http.data.OcrScanner;

/**
 * 访问密钥信息
 */
public final class AccessSecretHelper {


    /**
     * Created eagerly when the class loads, and the private constructor keeps other code from
     * making more instances.
     */
    public static final AccessSecretHelper INSTANCE = new AccessSecretHelper();

    private AccessSecretHelper() {

    }

    /**
     * 获取当前接入方
     * 未知接入方时返回空字符串
     */
    public final String getAppId() {
        FunctionType functionType = GlobalConfig.INSTANCE.getFunctionType();
        // Case labels name FunctionType constants, while in the return statements the same names
        // resolve to the imported data classes.
        switch (functionType) {
            case OcrScanner:
                return OcrScanner.APP_ID;
            case OPlusCamera:
                return OPlusCamera.APP_ID;
            default:
                return "";
        }

    }

    /**
     * 获取当前接入方SECRET_KEY
     * 未知接入方时返回空字符串
     */
    public final String getSecretKey() {
        FunctionType functionType = GlobalConfig.INSTANCE.getFunctionType();
        switch (functionType) {
            case OcrScanner:
                return OcrScanner.SECRET_KEY;
            case OPlusCamera:
                return OPlusCamera.SECRET_KEY;
            default:
                return "";
        }
    }
}
