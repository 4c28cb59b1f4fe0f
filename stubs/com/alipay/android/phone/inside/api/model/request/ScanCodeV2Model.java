// Stand-in for the Alipay "inside" SDK (not served by any registry): the scan-route request.
package com.alipay.android.phone.inside.api.model.request;

import com.alipay.android.phone.inside.api.model.scan.CodeTypeEnum;

public class ScanCodeV2Model {
    private String code;
    private long timeout;
    private boolean useInsideMode;
    private boolean routeDirectly;
    private CodeTypeEnum codeType;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public boolean isUseInsideMode() {
        return useInsideMode;
    }

    public void setUseInsideMode(boolean useInsideMode) {
        this.useInsideMode = useInsideMode;
    }

    public boolean isRouteDirectly() {
        return routeDirectly;
    }

    public void setRouteDirectly(boolean routeDirectly) {
        this.routeDirectly = routeDirectly;
    }

    public CodeTypeEnum getCodeType() {
        return codeType;
    }

    public void setCodeType(CodeTypeEnum codeType) {
        this.codeType = codeType;
    }
}
