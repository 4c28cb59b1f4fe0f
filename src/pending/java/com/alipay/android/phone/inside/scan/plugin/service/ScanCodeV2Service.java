/*
 * Routes a scanned code passed in a Bundle as codeType and code. Codes that match
 * clientMatchPatterns are answered locally with a fixed successful JSON, whose supportParams carry
 * an app route scheme built from the code. All other codes go to the facade's consultRoute as a
 * ConsultRoutePbReqPB with product, device, channel and optional location data, and the response
 * is flattened to JSON. Either way the caller gets a Bundle holding the JSON string under
 * "result".
 */
package com.alipay.android.phone.inside.scan.plugin.service;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.common.info.AppInfo;
import com.alipay.android.phone.inside.common.info.DeviceInfo;
import com.alipay.android.phone.inside.commonbiz.ids.OutsideConfig;
import com.alipay.android.phone.inside.commonbiz.ids.StaticConfig;
import com.alipay.android.phone.inside.commonbiz.ids.model.LocationInfo;
import com.alipay.android.phone.inside.framework.service.AbstractInsideService;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.scan.rpc.ScanFacadeFactory;
import com.alipay.android.phone.inside.scan.rpc.req.ConsultRoutePbReqPB;
import com.alipay.android.phone.inside.scan.rpc.req.MapStringString;
import com.alipay.android.phone.inside.scan.rpc.res.ConsultRoutePbResPB;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanCodeV2Service extends AbstractInsideService {

	/**
	 * Built once at class load by joining brand, model and release with '|'. For brand X, model Y
	 * and release 13 it reads "X|Y|13", and it is sent as sceneChannelId.
	 */
	private static final String deviceInfo = Build.BRAND + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE;

	/**
	 * The two patterns differ only in case, and matches() needs the whole code to fit. Mixed-case
	 * or prefixed codes therefore take the server route.
	 */
	static final String[] clientMatchPatterns = {
			"^https?://qr\\.alipay\\.com/(.*)(\\?.*)?$",
			"^HTTPS?://QR\\.ALIPAY\\.COM/(.*)(\\?.*)?$"};

	@Override
	public Object startForResult(Object action) {
		return route((Bundle) action);
	}

	/**
	 * code must be non-null, because Pattern.matcher rejects null. codeType is used only on the
	 * server path.
	 */
	public Bundle route(Bundle action) {
		String codeType = action.getString("codeType");
		String code = action.getString("code");
		Bundle res;
		if (isClientMatch(code)) {
			res = buildClientResult(code);
			return res;
		}

		ConsultRoutePbReqPB req = buildRequest(codeType, code);
		// Failures from consultRoute are not caught here and reach the caller of startForResult.
		ConsultRoutePbResPB result = ScanFacadeFactory.getFacade().consultRoute(req);
		res = buildResultBundle(result);
		return res;
	}

	/**
	 * Each call compiles the patterns afresh, and the loop stops at the first match.
	 */
	private boolean isClientMatch(String code) {
		boolean flag = false;
		for (int i = 0; i < clientMatchPatterns.length; i++) {
			Pattern pattern = Pattern.compile(clientMatchPatterns[i]);
			Matcher matcher = pattern.matcher(code);
			flag |= matcher.matches();
			if (flag) {
				break;
			}
		}
		LoggerFactory.getTraceLogger().info("inside", "ScanCodeV2Service::isClientMatch > flag:" + flag);
		return flag;
	}

	/**
	 * Uses the same field names that toResultJson writes for server replies, so callers can parse
	 * both alike. resultCode is fixed at 100, and recommendChannels is an empty array.
	 */
	private Bundle buildClientResult(String code) {
		JSONObject json = new JSONObject();
		try {
			json.put("success", true);
			json.put("resultCode", 100);
			json.put("memo", "");
			json.put("routeHasRisk", false);
			json.put("routeSupport", true);
			JSONObject supportParams = new JSONObject();
			supportParams.put("alipayRouteScheme", buildAlipayRouteScheme(code));
			json.put("supportParams", supportParams);
			JSONArray recommendChannels = new JSONArray();
			json.put("recommendChannels", recommendChannels);
		} catch (Throwable t) {
			// If a put fails, the fields added so far are still returned.
			LoggerFactory.getExceptionLogger().addException("scan", "ParseRouteEx", t);
		}
		Bundle res = new Bundle();
		res.putString("result", json.toString());
		LoggerFactory.getTraceLogger().info("inside", "ScanCodeV2Service::buildClientResult > result:" + res);
		return res;
	}

	private Bundle buildResultBundle(ConsultRoutePbResPB result) {
		Bundle res = new Bundle();
		res.putString("result", toResultJson(result));
		return res;
	}

	private ConsultRoutePbReqPB buildRequest(String codeType, String code) {
		ConsultRoutePbReqPB req = new ConsultRoutePbReqPB();
		req.paiType = codeType;
		MapStringString decodeData = new MapStringString();
		decodeData.put("code", code);
		req.decodeData = decodeData;

		MapStringString productContext = new MapStringString();
		AppInfo appInfo = AppInfo.getInstance();
		DeviceInfo deviceInfo = DeviceInfo.getInstance();
		productContext.put("productId", appInfo.getProductId());
		productContext.put("productVersion", appInfo.getProductVersion());
		// The channel is prefixed with "alipay-inside-sdk_" to form productChannel.
		productContext.put("productChannel", "alipay-inside-sdk_" + StaticConfig.getChannel());
		productContext.put("clientId", deviceInfo.getClientId());
		req.productContext = productContext;

		MapStringString extData = new MapStringString();
		extData.put("scene", "alipay-inside-sdk");
		// The class name is needed here because the local variable deviceInfo hides the static
		// field.
		extData.put("sceneChannelId", ScanCodeV2Service.deviceInfo);
		LocationInfo locationInfo = OutsideConfig.getLocationInfo();
		// lbsInfo is added only when OutsideConfig has a location. A failed put is logged, and the
		// partial JSON is still sent.
		if (locationInfo != null) {
			JSONObject lbsJson = new JSONObject();
			try {
				lbsJson.put("accuracy", locationInfo.getAccuracy());
				lbsJson.put("altitude", locationInfo.getAltitude());
				lbsJson.put("latitude", locationInfo.getLatitude());
				lbsJson.put("longitude", locationInfo.getLongitude());
				lbsJson.put("time", locationInfo.getTime());
			} catch (Throwable t) {
				LoggerFactory.getTraceLogger().error("inside", t);
			}
			String lbsInfo = lbsJson.toString();
			extData.put("lbsInfo", lbsInfo);
		}
		req.extData = extData;
		return req;
	}

	private String toResultJson(ConsultRoutePbResPB result) {
		JSONObject json = new JSONObject();
		// A null response gives the empty object "{}".
		if (result == null) {
			return json.toString();
		}
		try {
			json.put("success", result.success);
			json.put("resultCode", result.resultCode);
			json.put("memo", result.memo);
			json.put("routeHasRisk", result.routeHasRisk);
			json.put("routeSupport", result.routeSupport);
			if (result.supportParams != null) {
				json.put("supportParams", result.supportParams.toJSONObject());
			}
			// recommendChannels arrives as JSON array text. If parsing fails, the fields already
			// put, including supportParams, are kept and recommendChannels is left out.
			if (!TextUtils.isEmpty(result.recommendChannels)) {
				JSONArray recommendChannelsJson = new JSONArray(result.recommendChannels);
				json.put("recommendChannels", recommendChannelsJson);
			}
		} catch (Throwable t) {
			LoggerFactory.getExceptionLogger().addException("scan", "ParseRouteResEx", t);
		}
		return json.toString();
	}

	/**
	 * Uri.encode escapes the whole code so it fits in one query value. For example, "a b" becomes
	 * "a%20b". KEY2 becomes the channel plus "_LOC", so channel "abc" gives "abc_LOC".
	 */
	private String buildAlipayRouteScheme(String code) {
		String schemeTemplate = "alipays://platformapi/startapp?appId=10000007&actionType=route&qrcode={{KEY1}}&sourceId=codecQrCode_alipay-inside-sdk_{{KEY2}}";
		String scheme = schemeTemplate.replace("{{KEY1}}", Uri.encode(code));
		scheme = scheme.replace("{{KEY2}}", StaticConfig.getChannel() + "_LOC");
		return scheme;
	}
}
