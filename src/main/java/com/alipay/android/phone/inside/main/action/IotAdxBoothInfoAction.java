/*
 * Fetches booth info from the IoT ads plugin and wraps the plugin's result and subcode into one
 * JSON object string. The plugin's success flag maps to SUCCESS or FAILED, and a thrown error
 * gives FAILED with no payload.
 */
package com.alipay.android.phone.inside.main.action;

import android.os.Bundle;

import com.alipay.android.phone.inside.api.action.ActionEnum;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.iotadx.IotAdxResultCode;
import com.alipay.android.phone.inside.commonbiz.action.SdkAction;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import org.json.JSONObject;

public class IotAdxBoothInfoAction implements SdkAction {
    @Override
    public String getActionName() {
        return ActionEnum.IOT_ADX_BOOTH_INFO.getActionName();
    }

    @Override
    public OperationResult<IotAdxResultCode> startAction(JSONObject params) {
        // The initial SUCCESS is overwritten on every path, so it never reaches the caller
        // unchanged.
        IotAdxResultCode code = IotAdxResultCode.SUCCESS;
        OperationResult<IotAdxResultCode> result = new OperationResult<>(code, getActionName());
        try {
            Bundle outBundle = (Bundle) ServiceExecutor.startServiceForResult("IOT_ADS_PLUGIN_ADX_BOOTH_INFO", params);
            // A missing flag counts as failure.
            boolean isSuccess = outBundle.getBoolean("success",false);
            // Absent keys default to "{}", so the wrapper below still forms a JSON object.
            String data = outBundle.getString("result", "{}");
            String subCode = outBundle.getString("subcode", "{}");
            if (isSuccess) {
                result.setCode(IotAdxResultCode.SUCCESS);
            } else {
                result.setCode(IotAdxResultCode.FAILED);
            }
            // Both values are inserted as raw text, not quoted, so they must already be JSON; for
            // example, result {"id":1} with subcode {} gives {"result":{"id":1},"subcode":{}}.
            String formatData = "{\"result\":" + data +",\"subcode\":" + subCode + "}";
            result.setResult(formatData);
            return result;
        } catch (Throwable t) {
            // This includes a null bundle, which throws on the first read.
            result.setCode(IotAdxResultCode.FAILED);
            LoggerFactory.getExceptionLogger().addException("main", "IotAdxBoothInfoActionEx", t);
        }
        return result;
    }
}
