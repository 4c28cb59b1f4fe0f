/*
 * Asks MY_LOGIN_PRECHECK_SERVICE whether a login session for the given app id and session type
 * passes precheck, and blocks the caller until the service answers. The request bundle is copied
 * from parsedParam. The callback sets the result code, then the done flag, and then wakes the
 * caller, which waits on a separate lock object until that flag is true. Only resultCode
 * PRE_CHECK_SUCCESS gives SUCCESS; a null result, an exception callback, an interrupted wait or a
 * failing startService call all leave FAILED.
 */
package com.alipay.android.phone.inside.main.action;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.api.action.ActionEnum;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.myoauthlogin.MYOAuthLoginPreCheckCode;
import com.alipay.android.phone.inside.commonbiz.action.SdkAction;
import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import org.json.JSONObject;

public class MYOAuthLoginPreCheckAction implements SdkAction {

    /**
     * This only wakes waiters; every caller sets done[0] first, so the waiting loop can exit.
     */
    private void notifyLock(Object lock) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override // com.alipay.android.phone.inside.commonbiz.action.SdkAction
    public String getActionName() {
        return ActionEnum.MY_OAUTH_LOGIN_SESSION_PRECHECK.getActionName();
    }

    @Override // com.alipay.android.phone.inside.commonbiz.action.SdkAction
    public OperationResult doAction(JSONObject parsedParam) {
        LoggerFactory.getTraceLogger().verbose("MYOAuthLoginPreCheckAction", "AliAutoLoginAction::startAction");
        // The monitor and the completion flag are kept apart here, unlike the boolean-array lock
        // used by MYOAuthLoginAction.
        final Object lock = new Object();
        final boolean[] done = new boolean[1];
        // createBundle runs before the try, so an exception from it, such as a null parsedParam,
        // propagates out of doAction.
        Bundle data = createBundle(parsedParam);
        final OperationResult operationResult = new OperationResult<>(MYOAuthLoginPreCheckCode.FAILED, getActionName());
        try {
            ServiceExecutor.startService("MY_LOGIN_PRECHECK_SERVICE", data, new IInsideServiceCallback() {

                public void handleResult(Bundle extData) {
                    if (extData != null) {
                        if (TextUtils.equals("PRE_CHECK_SUCCESS", extData.getString("resultCode"))) {
                            operationResult.setCode(MYOAuthLoginPreCheckCode.SUCCESS);
                        } else {
                            operationResult.setCode(MYOAuthLoginPreCheckCode.FAILED);
                        }
                    } else {
                        operationResult.setCode(MYOAuthLoginPreCheckCode.FAILED);
                    }
                    done[0] = true;
                    notifyLock(lock);
                }

                @Override // com.alipay.android.phone.inside.framework.service.IInsideServiceCallback
                public void onComplted(Object service) {
                    handleResult((Bundle) service);
                }

                @Override // com.alipay.android.phone.inside.framework.service.IInsideServiceCallback
                public void onException(Throwable exception) {
                    operationResult.setCode(MYOAuthLoginPreCheckCode.FAILED);
                    done[0] = true;
                    notifyLock(lock);
                }
            });
            synchronized (lock) {
                try {
                    // Rechecking the flag in a loop covers a callback that finished before the
                    // wait began, and wakeups that arrive before done is set.
                    while (!done[0]) {
                        lock.wait();
                    }
                } catch (Throwable e) {
                    // An interrupt ends the wait with FAILED, even if the callback would have
                    // reported success later.
                    operationResult.setCode(MYOAuthLoginPreCheckCode.FAILED);
                    LoggerFactory.getExceptionLogger().logException("MYOAuthLoginPreCheck", "MYOAuthLoginPreCheckWaitEx", e);
                }
            }
        } catch (Throwable e2) {
            LoggerFactory.getExceptionLogger().logException("MYOAuthLoginPreCheck", "doMYOAuthLoginPreCheck", e2);
            LoggerFactory.getTraceLogger().printStackTrace("MYOAuthLoginPreCheckAction", e2);
        }
        return operationResult;
    }

    private Bundle createBundle(JSONObject parsedParam) {
        Bundle result = new Bundle();
        // optString returns its default for a missing key instead of throwing, so absent
        // parameters still produce a bundle.
        result.putString("appId", parsedParam.optString("appId"));
        result.putString("loginSessionType", parsedParam.optString("loginSessionType"));
        return result;
    }
}
