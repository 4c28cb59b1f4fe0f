/*
 * Data holder for a mall link payload: five string fields, each bound by JSONField to the JSON key
 * of the same name, read and written through getters and setters. Keep stops code shrinking from
 * removing or renaming the members that fastjson reaches by reflection.
 */
package com.oplus.scanner.ui.panel.result.common.mall;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public final class MallCpsUrlBean {

    /**
     * A key missing from the JSON leaves its field at the Java default of null, so each getter can
     * return null and callers must check.
     */
    @JSONField(name = "url")
    private String url;

    @JSONField(name = "deeplink")
    private String deeplink;

    @JSONField(name = "hapUrl")
    private String hapUrl;

    @JSONField(name = "packageName")
    private String packageName;

    @JSONField(name = "mallType")
    private String mallType;

    public final String getUrl() {
        return url;
    }

    public final String getDeeplink() {
        return deeplink;
    }

    public final String getHapUrl() {
        return hapUrl;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getMallType() {
        return mallType;
    }

    public final void setUrl(String str) {
        url = str;
    }

    public final void setDeeplink(String str) {
        deeplink = str;
    }

    public final void setHapUrl(String str) {
        hapUrl = str;
    }

    public final void setPackageName(String str) {
        packageName = str;
    }

    public final void setMallType(String str) {
        mallType = str;
    }
}
