/*
 * Asks the IoT ads plugin whether the user is a member and maps its string code onto a three-way
 * result. The JSON params are passed through unchanged, and the plugin's "value" string becomes
 * the result payload.
 */
package com.alipay.android.phone.inside.main.action;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.api.action.ActionEnum;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.iotads.IotAdsQueryMemberCode;
import com.alipay.android.phone.inside.commonbiz.action.SdkAction;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import org.json.JSONObject;

public class IotAdsQueryMemberAction implements SdkAction {
    @Override
    public String getActionName() {
        return ActionEnum.IOT_ADS_QUERY_MEMBER.getActionName();
    }

    @Override
    public OperationResult startAction(JSONObject params) {
        // UNKNOWN covers every code other than the two recognised strings, including a missing
        // code.
        IotAdsQueryMemberCode code = IotAdsQueryMemberCode.UNKNOWN;
        OperationResult<IotAdsQueryMemberCode> result = new OperationResult<>(code, getActionName());
        try {
            Bundle outBundle = (Bundle) ServiceExecutor.startServiceForResult("IOT_ADS_PLUGIN_QUERY_MEMBER", params);
            // A null bundle throws here and is caught, giving UNKNOWN with no payload.
            String codeStr = outBundle.getString("code");
            // Matching is exact and case-sensitive, so "is_member" stays UNKNOWN.
            if (TextUtils.equals(codeStr, "IS_MEMBER")) {
                code = IotAdsQueryMemberCode.IS_MEMBER;
            } else if (TextUtils.equals(codeStr, "NOT_MEMBER")) {
                code = IotAdsQueryMemberCode.NOT_MEMBER;
            }
            result.setCode(code);
            result.setResult(outBundle.getString("value"));
            return result;
        } catch (Throwable t) {
            // Any error reports UNKNOWN rather than a separate failure code and is recorded in the
            // exception log.
            result.setCode(IotAdsQueryMemberCode.UNKNOWN);
            LoggerFactory.getExceptionLogger().addException("iotads", "Action|QueryMemberEx", t);
        }
        return result;
    }
}
