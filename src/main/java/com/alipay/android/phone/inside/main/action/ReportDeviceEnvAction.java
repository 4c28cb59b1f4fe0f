/*
 * Triggers the device-location reporting service and reports SUCCESS at once.
 */
package com.alipay.android.phone.inside.main.action;

import com.alipay.android.phone.inside.api.action.ActionEnum;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.report.ReportDeviceEnvCode;
import com.alipay.android.phone.inside.commonbiz.action.SdkAction;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;

import org.json.JSONObject;

public class ReportDeviceEnvAction implements SdkAction {
    private final String tag = "inside-ReportDeviceEnvAction";

    @Override // com.alipay.android.phone.inside.commonbiz.action.SdkAction
    public String getActionName() {
        return ActionEnum.REPORT_DEVICE_ENV.getActionName();
    }

    @Override // com.alipay.android.phone.inside.commonbiz.action.SdkAction
    public OperationResult doAction(JSONObject parsedParam) {
        OperationResult operationResult = new OperationResult<>(ReportDeviceEnvCode.SUCCESS, getActionName());
        // The call passes an empty string as its parameter, and nothing is read back from it.
        // SUCCESS is returned whatever the service does, unless the call throws, and then the
        // exception leaves doAction because there is no try here.
        ServiceExecutor.invokeService("REPORT_DEVICE_LOCATION_SERVICE", "");
        operationResult.setCode(ReportDeviceEnvCode.SUCCESS);
        return operationResult;
    }
}
