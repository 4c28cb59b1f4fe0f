/*
 * Logs a user out by calling the BARCODE_PLUGIN_UN_AUTH service with the request JSON. When the
 * service reports SUCCESS, it deletes the OTP seed through OtpSeedOpProvider and records the
 * delete outcome as a behaviour event. For open-auth logins, alipayUserId and authToken must both
 * be present, or PARAMS_ILLEGAL is returned before the service is called. Any other service
 * result, or any exception, gives FAILED.
 */
package com.alipay.android.phone.inside.main.action.provider;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.code.LogoutCode;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;

import org.json.JSONObject;

public class ManfLogoutProvider {

	public OperationResult<LogoutCode> logout(String actionName, JSONObject action) {
		LoggerFactory.getTraceLogger().info("inside", "ManfLogoutProvider::startAction");
		// SUCCESS is both the initial code and the code set again on the success branch.
		LogoutCode logoutCode = LogoutCode.SUCCESS;
		OperationResult<LogoutCode> result = new OperationResult<LogoutCode>(logoutCode, actionName);

		try {
			// When isOpenAuthLogin is absent it defaults to false, and no parameters are checked
			// before the service call.
			boolean isOpenAuthLogin = action.optBoolean("isOpenAuthLogin", false);
			if (isOpenAuthLogin) {
				String alipayUserId = action.optString("alipayUserId");
				String authToken = action.optString("authToken");
				if (TextUtils.isEmpty(alipayUserId) || TextUtils.isEmpty(authToken)) {
					result.setCode(LogoutCode.PARAMS_ILLEGAL);
					return result;
				}
			}

			Bundle bundle = (Bundle) ServiceExecutor.startServiceForResult("BARCODE_PLUGIN_UN_AUTH", action);

			String resultCode = bundle.getString("resultCode");
			// 需要清除
			if (TextUtils.equals(resultCode, "SUCCESS")) {
				// The seed is deleted only after the service succeeds. The delete's boolean
				// outcome is only logged, so the result stays SUCCESS even when delResult is
				// false.
				boolean delResult = new OtpSeedOpProvider().deleteSeed();
				LoggerFactory.getBehaviorLogger().addBehavior("barcode", BehaviorType.EVENT, "UnAuthDeleteSeed")
				        .setParam(String.valueOf(delResult));

				result.setCode(logoutCode);
			} else {
				if (TextUtils.equals(resultCode, "FAILED")) {
					result.setCode(LogoutCode.FAILED);
				} else {
					result.setCode(LogoutCode.FAILED);
				}
			}
		} catch (Exception e) {
			// An exception thrown by deleteSeed also lands here and turns the result into FAILED.
			LoggerFactory.getExceptionLogger().addException("barcode", "UnAuthEx", e);
			result.setCode(LogoutCode.FAILED);
		}
		return result;
	}
}
