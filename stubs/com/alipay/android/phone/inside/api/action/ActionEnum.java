// Stand-in for the Alipay "inside" SDK (not served by any registry): the SDK's actions; the action name is the
// constant's name.
package com.alipay.android.phone.inside.api.action;

public enum ActionEnum {
    INSIDE_INIT, REPORT_DEVICE_ENV, ALIPAY_TRUST_TOKEN, ALIPAY_CHECK_WALLET_APP_STATUS,
    MY_OAUTH_LOGIN, MY_OAUTH_LOGIN_SESSION_PRECHECK, WANG_SHANG_START_ACTION, UNIFY_TRAFFIC_GEN_ACTION,
    UNI_CODE_POLL_ACTION, IOT_CASHIER_INIT, IOT_ADX_BOOTH_INFO, IOT_ADX_EXIT, IOT_ADS_QUERY_MEMBER;

    public String getActionName() {
        return name();
    }
}
