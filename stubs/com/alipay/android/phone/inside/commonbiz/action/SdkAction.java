// Stand-in for the Alipay "inside" SDK (not served by any registry): one action of the SDK. The SDK's actions name
// their members in more than one form (getAction/getActionName; doAction, startAction or
// initCashier as the body): each form leads to the next, so the one an action writes is the one
// that runs.
package com.alipay.android.phone.inside.commonbiz.action;

import com.alipay.android.phone.inside.api.result.OperationResult;

import org.json.JSONObject;

public interface SdkAction {
    default String getActionName() {
        return getAction();
    }

    default String getAction() {
        return getClass().getSimpleName();
    }

    default OperationResult doAction(JSONObject params) {
        return startAction(params);
    }

    default OperationResult startAction(JSONObject params) {
        return initCashier(params);
    }

    default OperationResult initCashier(JSONObject params) {
        throw new UnsupportedOperationException(getActionName() + " has no body");
    }
}
