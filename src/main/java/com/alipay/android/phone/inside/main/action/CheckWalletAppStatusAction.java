/*
 * Synchronously queries the wallet app's status through a transfer service and reports its
 * install, version-support and login values as a JSON string. The caller's scene and ext strings
 * are forwarded, and the service's three string values are copied under the same keys.
 */
package com.alipay.android.phone.inside.main.action;

import android.os.Bundle;

import com.alipay.android.phone.inside.api.action.ActionEnum;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.transferlogin.CheckWalletAppStatusCode;
import com.alipay.android.phone.inside.commonbiz.action.SdkAction;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckWalletAppStatusAction implements SdkAction {

    private static final String TAG = "CheckWalletAppStatusAction";

    @Override
    public String getActionName() {
        return ActionEnum.ALIPAY_CHECK_WALLET_APP_STATUS.getActionName();
    }

    @Override
    public OperationResult startAction(JSONObject params) {
        LoggerFactory.getTraceLogger().info(TAG, "transfer login  CheckWalletAppStatusAction do actiion");

        // The code stays FAILED only when the service call or the result handling throws.
        OperationResult<CheckWalletAppStatusCode> opr = new OperationResult<>(CheckWalletAppStatusCode.FAILED,
                getActionName());
        Bundle params2 = new Bundle();
        // Keys missing from params are forwarded as optString's default value.
        params2.putString("scene", params.optString("scene"));
        params2.putString("ext", params.optString("ext"));
        try {
            Bundle resultBundle = (Bundle) ServiceExecutor.startServiceForResult("TRANSFER_ALIPAY_APP_STATUS_SERVICE", params2);
            JSONObject ext = new JSONObject();
            // A null bundle still ends in SUCCESS, with the payload being an empty object "{}".
            if (resultBundle != null) {
                try {
                    // A key the service leaves absent yields null from getString, and org.json put
                    // with null leaves that key out of ext.
                    ext.put("install", resultBundle.getString("install"));
                    ext.put("versionSupport", resultBundle.getString("versionSupport"));
                    ext.put("hasLogin", resultBundle.getString("hasLogin"));
                } catch (JSONException e) {
                    // ext keeps the keys put before the error, and the code still becomes SUCCESS.
                    LoggerFactory.getTraceLogger().warn(TAG, "transfer login  CheckWalletAppStatusAction JSONException :", e);
                }
            }
            opr.setResult(ext.toString());
            opr.setCode(CheckWalletAppStatusCode.SUCCESS);
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().warn(TAG, "transfer login  CheckWalletAppStatusAction Throwable :", e);
        }
        return opr;
    }
}
