/*
 * Exposes code routing as an IInsideService. Given a JSON with codeType and code, it asks
 * CodeRouteRequest.requestRoute for a route and returns a Bundle whose statusCode is 1 on success,
 * 0 or 2 for two specific failure codes, and -1 otherwise. The startForResult and callback paths
 * both run through routeCode. The plain start path throws UnsupportedOperationException.
 */
package com.alipay.android.phone.inside.scan.plugin.service;

import android.os.Bundle;

import com.alipay.android.phone.inside.framework.service.IInsideService;
import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.android.phone.inside.scan.rpc.CodeRouteRequest;
import com.alipay.android.phone.inside.scan.rpc.RouteRes;

import org.json.JSONObject;

public class ScanCodeService implements IInsideService {

	@Override
	public void start(Object action) {
		startJson((JSONObject)action);
	}

	public void startJson(JSONObject action) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void start(IInsideServiceCallback callback, Object action) {
		startWithCallback(callback, (JSONObject)action);
	}

	/**
	 * With a null callback nothing runs, not even the route request.
	 */
	public void startWithCallback(IInsideServiceCallback<Bundle> callback, JSONObject action) {
		if (callback != null) {
			try {
				callback.onComplted(routeCode(action));
			} catch (Throwable t) {
				// Any failure from routeCode, including rethrown checked exceptions, goes to
				// onException instead of onComplted.
				callback.onException(t);
			}
		}
	}

	@Override
	public Object startForResult(Object action) {
		return routeCode((JSONObject)action);
	}

	public Bundle routeCode(JSONObject action) {
		try {
			Bundle res = new Bundle();

			// getString throws JSONException when a key is missing; the catch rethrows it
			// unchanged.
			String codeType = action.getString("codeType");
			String code = action.getString("code");
			RouteRes routeRes = CodeRouteRequest.requestRoute(codeType, code);
			// Example: an unsuccessful resultCode of 20002 gives 0, 40001 gives 2, and any other
			// unsuccessful code stays -1.
			int result = -1;
			if (routeRes.success) {
				result = 1;
			} else {
				if (routeRes.resultCode == 20002) {
					result = 0;
				} else {
					if (routeRes.resultCode == 40001) {
						result = 2;
					}
				}
			}
			res.putInt("statusCode", result);
			return res;
		} catch (Throwable t) {
			// sneakyRethrow never returns; the throw statement only lets this path end without a
			// return value.
			throw sneakyRethrow(t);
		}
	}

	// Rethrows any throwable unchanged without declaring checked exceptions.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
