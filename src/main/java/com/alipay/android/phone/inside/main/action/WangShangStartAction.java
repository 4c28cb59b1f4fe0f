/*
 * Forwards the request JSON to the GENERAL_H5BIZ_PLUGIN_START service and turns its reply into an
 * OperationResult. The reply's "code" string picks SUCCESS, PARAMS_ILLEGAL for PARAMS_ERROR, or
 * FAILED for anything else. Its "result" string becomes the payload. Any throwable leaves the code
 * at FAILED and is logged.
 */
package com.alipay.android.phone.inside.main.action;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.api.action.ActionEnum;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.wangshang.WangShangOperationCode;
import com.alipay.android.phone.inside.commonbiz.action.SdkAction;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import org.json.JSONObject;

public class WangShangStartAction implements SdkAction {

	@Override
	public String getAction() {
		return ActionEnum.WANG_SHANG_START_ACTION.getActionName();
	}

	@Override
	public OperationResult startAction(JSONObject action) {
		// The result is a raw, unparameterised OperationResult that starts at FAILED.
		OperationResult result = new OperationResult(WangShangOperationCode.FAILED, getAction());
		try {
			Bundle bundle = (Bundle) ServiceExecutor.startServiceForResult("GENERAL_H5BIZ_PLUGIN_START", action);
			String statusCode = bundle.getString("code");
			String result_msg = bundle.getString("result");
			if (TextUtils.equals(statusCode, "SUCCESS")) {
				result.setCode(WangShangOperationCode.SUCCESS);
			} else {
				// The service's PARAMS_ERROR is reported to callers under the name PARAMS_ILLEGAL.
				if (TextUtils.equals(statusCode, "PARAMS_ERROR")) {
					result.setCode(WangShangOperationCode.PARAMS_ILLEGAL);
				} else {
					result.setCode(WangShangOperationCode.FAILED);
				}
			}

			result.setResult(result_msg);
		} catch (Throwable t) {
			result.setCode(WangShangOperationCode.FAILED);
			LoggerFactory.getExceptionLogger().addException("main", "WangShangStartActionEx", t);
		}

		return result;
	}
}
