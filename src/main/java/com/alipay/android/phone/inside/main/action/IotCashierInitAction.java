/*
 * Initialises the IoT cashier by running the ads and pay plugin init services with the same JSON
 * parameter and reporting SUCCESS only when both return a bundle whose "code" is "SUCCESS".
 * Anything thrown along the way is logged and turned into FAIL.
 */
package com.alipay.android.phone.inside.main.action;

import android.os.Bundle;

import com.alipay.android.phone.inside.api.action.ActionEnum;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.iotcashier.IotCashierInitCode;
import com.alipay.android.phone.inside.commonbiz.action.SdkAction;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import org.json.JSONObject;

public class IotCashierInitAction implements SdkAction {

    @Override
    public String getActionName() {
        return ActionEnum.IOT_CASHIER_INIT.getActionName();
    }

    @Override
    public OperationResult initCashier(JSONObject param) {
        OperationResult result = new OperationResult(IotCashierInitCode.SUCCESS, getActionName());
        try {
            // The ads init runs before the pay init, and the pay init always runs too, because
            // neither code is checked until both calls return.
            Bundle adsPluginBundle = (Bundle) ServiceExecutor.execute("IOT_ADS_PLUGIN_INIT", param);
            Bundle payResult = (Bundle) ServiceExecutor.execute("IOT_PAY_PLUGIN_INIT", param);
            // A null bundle throws NullPointerException here, which the catch below turns into
            // FAIL.
            String adsCode = adsPluginBundle.getString("code");
            String payCode = payResult.getString("code");
            // Both the ads plugin and the pay plugin must initialise successfully
            if ("SUCCESS".equals(payCode) && "SUCCESS".equals(adsCode)) {
                result.setCode(IotCashierInitCode.SUCCESS);
                return result;
            }
            // For example, ads "SUCCESS" with pay "FAIL", or a missing code, ends here.
            result.setCode(IotCashierInitCode.FAIL);
            return result;
        } catch (Throwable t) {
            result.setCode(IotCashierInitCode.FAIL);
            LoggerFactory.getExceptionLogger().logException("iotcashier", "initError", t);
            return result;
        }

    }
}
