/*
 * Runs SDK initialisation by starting three services in a fixed order: the wallet-app info report,
 * the ext service preload and the config preload. Each start has its own try, so a failure is
 * logged and does not stop the later ones. The action reports SUCCESS whatever happens.
 */
package com.alipay.android.phone.inside.main.action;

import android.os.Bundle;

import com.alipay.android.phone.inside.api.action.ActionEnum;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.insideinit.InsideInitCode;
import com.alipay.android.phone.inside.commonbiz.action.SdkAction;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import org.json.JSONObject;

/**
 * @Description 初始化
 */
public class InsideInitAction implements SdkAction {
    @Override
    public String getActionName() {
        return ActionEnum.INSIDE_INIT.getActionName();
    }

    @Override
    public OperationResult<InsideInitCode> startAction(JSONObject params) {
        LoggerFactory.getTraceLogger().print("InsideInitAction", "InsideInitAction::startAction");

        // The code is SUCCESS from the start and is never changed, so callers cannot detect a
        // failed init step through it.
        final OperationResult<InsideInitCode> result = new OperationResult<>(InsideInitCode.SUCCESS, getActionName());

        try {
            // The report service is started with no parameter bundle.
            ServiceExecutor.startService("COMMONBIZ_SERVICE_WALLETAPP_INFO_REPORT", null);
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().warn("InsideInitAction", "report wallet app info error:", t);
        }
        preLoadExtService();
        preLoadConfig();
        return result;
    }


    private void preLoadConfig() {
        try {
            Bundle params = new Bundle();
            // This names the single config entry the dynamic-config service is asked to load.
            params.putString("configName", "MPLOGIN_X_NEEDLOGIN_RPC_LIST");
            ServiceExecutor.startService("CONFIG_PLUGIN_DYNAMI_CCONFIG_LOAD", params);
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().warn("InsideInitAction", "preLoadConfig", t);
        }
    }

    /**
     * Unlike preLoadConfig this is public, so it can be invoked outside startAction as well.
     */
    public void preLoadExtService() {
        try {
            ServiceExecutor.startService("ALI_OPEN_SERVICE_EXT_S", null);
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().warn("InsideInitAction", "preLoadExtService", t);
        }
    }
}
