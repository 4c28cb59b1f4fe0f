/*
 * Asks the UNICODE_PLUGIN_SERVICE_POLL_CODE service for a poll result and wraps the reply in an
 * OperationResult. The service's integer code is mapped through UniversalPollCode.parse. The
 * default NEED_RE_GEN stays in place when parsing gives null or the call throws.
 */
package com.alipay.android.phone.inside.main.action;

import android.os.Bundle;

import com.alipay.android.phone.inside.api.action.ActionEnum;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.universalcode.UniversalPollCode;
import com.alipay.android.phone.inside.commonbiz.action.SdkAction;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import org.json.JSONObject;

public class UniCodePollAction implements SdkAction {

	private static final String logTag = "UniCodePollAction";

	@Override
	public String getAction() {
		return ActionEnum.UNI_CODE_POLL_ACTION.getActionName();
	}

	@Override
	public OperationResult<UniversalPollCode> startAction(JSONObject action) {
		// NEED_RE_GEN is the starting code, so any path that finds no recognised code reports it.
		OperationResult<UniversalPollCode> result = new OperationResult<UniversalPollCode>(UniversalPollCode.NEED_RE_GEN, getAction());

		try {
			Bundle bundle = (Bundle) ServiceExecutor.startServiceForResult("UNICODE_PLUGIN_SERVICE_POLL_CODE", action);
			// Missing keys fall back to 0 and the empty string. If the service returned null, this
			// call throws NullPointerException, and the catch below turns that into NEED_RE_GEN.
			int resultCode = bundle.getInt("resultCode",0);
			String poll = bundle.getString("result", "");
			UniversalPollCode code = UniversalPollCode.parse(resultCode);
			if (code != null) {
				result.setCode(code);
			}
			result.setResult(poll);
		} catch (Exception e) {
			LoggerFactory.getExceptionLogger().addException(logTag, "PollCodeEx", e);
			// This resets the code even if a parsed code was already set before the failure.
			result.setCode(UniversalPollCode.NEED_RE_GEN);
		}
		return result;
	}
}
