/*
 * Checks that the request JSON has non-empty platformBizContent and platformAuthSign, then
 * forwards the whole JSON to the BUS_CODE_PLUGIN_UNIFY_TRAFFIC_GEN service. Missing parameters
 * give PARAMS_ILLEGAL without calling the service. Only the exact string SUCCESS in the reply's
 * "code" gives SUCCESS; any other code, a missing one or a thrown error gives FAILED.
 */
package com.alipay.android.phone.inside.main.action;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.api.action.ActionEnum;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.traffic.UnifyTrafficGenCode;
import com.alipay.android.phone.inside.commonbiz.action.SdkAction;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import org.json.JSONObject;

public class UnifyTrafficGenAction implements SdkAction {

	@Override
	public String getAction() {
		return ActionEnum.UNIFY_TRAFFIC_GEN_ACTION.getActionName();
	}

	@Override
	public OperationResult<UnifyTrafficGenCode> startAction(JSONObject action) {
		OperationResult<UnifyTrafficGenCode> result = new OperationResult<UnifyTrafficGenCode>(UnifyTrafficGenCode.FAILED, getAction());
		// action must be non-null: this toString sits outside the try, so a null action throws to
		// the caller.
		LoggerFactory.getTraceLogger().debug("unifyTraffic", action.toString());

		// optString gives an empty string for an absent key, so the check below rejects absent as
		// well as empty values.
		String platformBizContent = action.optString("platformBizContent");
		String platformAuthSign = action.optString("platformAuthSign");
		if (TextUtils.isEmpty(platformBizContent) || TextUtils.isEmpty(platformAuthSign)) {
			result.setCode(UnifyTrafficGenCode.PARAMS_ILLEGAL);
			return result;
		}

		try {
			Bundle bundle = (Bundle) ServiceExecutor.startServiceForResult("BUS_CODE_PLUGIN_UNIFY_TRAFFIC_GEN", action);
			String code = bundle.getString("code");
			String value = bundle.getString("value");
			// TextUtils.equals accepts null, so a reply without "code" falls through to FAILED.
			if (TextUtils.equals(code, "SUCCESS")) {
				result.setCode(UnifyTrafficGenCode.SUCCESS);
			} else {
				if (TextUtils.equals(code, "FAILED")) {
					result.setCode(UnifyTrafficGenCode.FAILED);
				} else {
					result.setCode(UnifyTrafficGenCode.FAILED);
				}
			}
			// The payload is set whatever the code, so a failed call can still carry the service's
			// value.
			result.setResult(value);
		} catch (Throwable e) {
			result.setCode(UnifyTrafficGenCode.FAILED);
			LoggerFactory.getTraceLogger().error("inside", e);
		}
		return result;
	}
}
