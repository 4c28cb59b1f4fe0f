/*
 * Turns the asynchronous trust-token service into a blocking call. startAction builds a Bundle
 * holding the current tiny app's appId and the caller's site, then starts the service and waits on
 * a one-element boolean array until a callback marks it done. The callbacks write the code and, on
 * success, a JSON payload holding the token into the shared OperationResult, which startAction
 * returns after the wait. Any path that never reaches the success branch leaves the result at its
 * initial FAILED code.
 */
package com.alipay.android.phone.inside.main.action;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.api.action.ActionEnum;
import com.alipay.android.phone.inside.api.container.DataProviderManager;
import com.alipay.android.phone.inside.api.container.ITinyAppInfoProvider;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.alipaytrusttoken.AlipayTrustTokenCode;
import com.alipay.android.phone.inside.commonbiz.action.SdkAction;
import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.main.action.utils.CommonUtil;

import org.json.JSONObject;

public class AlipayTrustTokenAction implements SdkAction {

    @Override
    public String getActionName() {
        return ActionEnum.ALIPAY_TRUST_TOKEN.getActionName();
    }

    @Override
    public OperationResult startAction(JSONObject params) {
        LoggerFactory.getTraceLogger().print("AlipayTrustTokenAction", "AlipayTrustTokenAction::startAction");

        // The array serves as both the monitor and the done flag, so a callback that finishes
        // before the wait begins is not missed.
        final boolean[] lock = new boolean[1];
        // FAILED is the default, so every path that does not reach the success branch reports
        // failure.
        final OperationResult<AlipayTrustTokenCode> result = new OperationResult<>(AlipayTrustTokenCode.FAILED, getActionName());

        // The appId is resolved before the service starts, so a provider error surfaces in the
        // outer catch only if it happens inside the try; here it happens before it.
        Bundle bundle = buildParams(params, getAppId());
        try {
            // The callback may fire on another thread or during this call; both cases end with the
            // flag set through notifyLock.
            startTokenService(lock, result, bundle);
            // Block until the service callback notifies the lock
            synchronized (lock) {
                try {
                    // The loop re-checks the flag, which both skips waiting when the callback
                    // already ran and absorbs spurious wakeups.
                    while (!lock[0]) {
                        lock.wait();
                    }
                } catch (Throwable t) {
                    // An interrupted or failed wait forces FAILED, even if a callback had already
                    // set SUCCESS.
                    result.setCode(AlipayTrustTokenCode.FAILED);
                    LoggerFactory.getExceptionLogger().addException("openauth", "AFastOAuthWaitEx", t);
                }
            }
        } catch (Throwable t) {
            // This catches errors from starting the service; the result keeps whatever code was
            // set by then.
            LoggerFactory.getExceptionLogger().addException("fastoauth", "doAction", t);
            LoggerFactory.getTraceLogger().error("AlipayTrustTokenAction", t);
        }
        return result;
    }

    /**
     * lock is typed Object but must be the boolean[] from startAction, because notifyLock casts it
     * to that.
     */
    private void startTokenService(final Object lock, final OperationResult<AlipayTrustTokenCode> result, Bundle bundle) {
        ServiceExecutor.startService("ALIPAY_TRUST_TOKEN_SERVICE", bundle, new IInsideServiceCallback() {

            // onComplted routes here; every branch below notifies the lock exactly once.
            public void handleResult(Bundle resultBundle) {
                if (resultBundle != null) {
                    String resultCode = resultBundle.getString("resultCode");
                    // Only the exact string RESULT_SUCCESS counts as success; any other value, or
                    // a missing one, gives FAILED.
                    if (TextUtils.equals("RESULT_SUCCESS", resultCode)) {
                        result.setCode(AlipayTrustTokenCode.SUCCESS);
                        // Only the token entry is copied into the payload; other entries of the
                        // service bundle are dropped.
                        Bundle data = new Bundle();
                        data.putString("alipayTrustToken", resultBundle.getString("alipayTrustToken"));
                        result.setResult(CommonUtil.bundleToJson(data));
                    } else {
                        result.setCode(AlipayTrustTokenCode.FAILED);
                    }

                    notifyLock(lock);
                    return;
                }

                // A null bundle is treated as failure with no payload.
                result.setCode(AlipayTrustTokenCode.FAILED);
                notifyLock(lock);
            }

            @Override
            public void onException(Throwable t) {
                result.setCode(AlipayTrustTokenCode.FAILED);
                notifyLock(lock);
            }

            @Override
            public void onComplted(Object obj) {
                // A null object passes through the cast and takes the null-bundle branch in
                // handleResult.
                Bundle resultBundle = (Bundle) obj;
                handleResult(resultBundle);
            }
        });
    }

    private Bundle buildParams(JSONObject params, String appId) {
        Bundle bundle = new Bundle();
        // "unknown" is used only when params is null; a params object without "site" yields
        // optString's default instead.
        String site = "unknown";
        if (params != null) {
            site = params.optString("site");
        }
        // appId may be null when no tiny-app provider is registered.
        bundle.putString("appId", appId);
        bundle.putString("site", site);
        return bundle;
    }

    private void notifyLock(Object lock) {
        synchronized (lock) {
            LoggerFactory.getTraceLogger().info("AlipayTrustTokenAction", "lock notify");
            ((boolean[]) lock)[0] = true;
            lock.notifyAll();
        }
    }

    /**
     * Returns null when the data provider manager has no tiny-app provider.
     */
    private String getAppId() {
        ITinyAppInfoProvider tinyAppInfoProvider = DataProviderManager.getInstance().getTinyAppInfoProvider();

        String appId = null;
        if (tinyAppInfoProvider != null) {
            appId = tinyAppInfoProvider.getCurrentTinyAppInfo().getString("appId");
        }
        return appId;
    }
}
