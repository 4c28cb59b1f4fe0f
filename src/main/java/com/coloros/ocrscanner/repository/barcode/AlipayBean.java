/*
 * Holds a JSON response as a plain bean: fastjson binds each key named in a JSONField annotation
 * to the matching m-prefixed field, and binds the nested SupportParams object the same way from
 * the supportParams key. Keys absent from the JSON leave the Java defaults in place: 0, false or
 * null. Both classes implement Serializable with a fixed serialVersionUID.
 */
package com.coloros.ocrscanner.repository.barcode;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class AlipayBean implements Serializable {
    /**
     * Java serialization compares this value on read, so changing it makes previously serialized
     * instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -8867369466001220264L;

    /**
     * fastjson reads and writes the key given in the annotation, not the Java field name, so a
     * field can be renamed freely but changing an annotation value changes the JSON key.
     */
    @JSONField(name = "resultCode")
    private int mResultCode;
    @JSONField(name = "routeSupport")
    private boolean mRouteSupport;
    @JSONField(name = "scanStatus")
    private String mScanStatus;
    @JSONField(name = "success")
    private boolean mSuccess;
    @JSONField(name = "recommendChannels")
    private List<String> mRecommendChannels;
    @JSONField(name = "routeHasRisk")
    private boolean mRouteHasRisk;
    @JSONField(name = "supportParams")
    private SupportParams mSupportParams;

    public List<String> getRecommendChannels() {
        return mRecommendChannels;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public boolean getRouteHasRisk() {
        return mRouteHasRisk;
    }

    public boolean getRouteSupport() {
        return mRouteSupport;
    }

    public String getScanStatus() {
        return mScanStatus;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public SupportParams getSupportParams() {
        return mSupportParams;
    }

    public void setRecommendChannels(List<String> recommendChannels) {
        mRecommendChannels = recommendChannels;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public void setRouteHasRisk(boolean routeHasRisk) {
        mRouteHasRisk = routeHasRisk;
    }

    public void setRouteSupport(boolean routeSupport) {
        mRouteSupport = routeSupport;
    }

    public void setScanStatus(String scanStatus) {
        mScanStatus = scanStatus;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    public void setSupportParams(SupportParams supportParams) {
        mSupportParams = supportParams;
    }

    /**
     * Bound from the supportParams key; getSupportParams returns null when the response omits that
     * key, so reading alipayRouteScheme through it needs a null check.
     */
    public static class SupportParams implements Serializable {
        private static final long serialVersionUID = 7594999149684287902L;

        @JSONField(name = "alipayRouteScheme")
        private String mAlipayRouteScheme;

        public String getAlipayRouteScheme() {
            return mAlipayRouteScheme;
        }

        public void setAlipayRouteScheme(String alipayRouteScheme) {
            mAlipayRouteScheme = alipayRouteScheme;
        }
    }
}
