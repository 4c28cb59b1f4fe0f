/*
 * Obtains an OAuth auth code for the current tiny app by starting MY_OAUTH_LOGIN_SERVICE and
 * blocking the calling thread until a callback answers. doAction first builds the request bundle.
 * The app id and session type come from the tiny-app info provider and the product id from
 * AppInfo. The access token and user id come from a nested blocking call to
 * OBTAIN_MC_AUTHINFO_SERVICE in fetchAuthInfo. Each wait uses a one-element boolean array as both
 * monitor and completion flag, and notifyLock sets that flag and wakes the waiter. The result
 * starts as FAILED and becomes SUCCESS with the auth code only when the service reports
 * RESULT_SUCCESS.
 */
package com.alipay.android.phone.inside.main.action;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.api.action.ActionEnum;
import com.alipay.android.phone.inside.api.container.DataProviderManager;
import com.alipay.android.phone.inside.api.container.ITinyAppInfoProvider;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.myoauthlogin.MYOAuthLoginCode;
import com.alipay.android.phone.inside.common.info.AppInfo;
import com.alipay.android.phone.inside.commonbiz.action.SdkAction;
import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class MYOAuthLoginAction implements SdkAction {

    @Override
    public String getActionName() {
        return ActionEnum.MY_OAUTH_LOGIN.getActionName();
    }

    @Override
    public OperationResult doAction(JSONObject parsedParam) {
        // This array is passed on to callService as a plain Object, and notifyLock casts it back
        // to boolean[], so the monitor must be this array and not some other object.
        final boolean[] lock = new boolean[1];
        Bundle data = createBundle(parsedParam);
        // Starting at FAILED means an exception callback or an interrupted wait still returns a
        // failure without any extra code.
        final OperationResult operationReslt = new OperationResult<MYOAuthLoginCode>(MYOAuthLoginCode.FAILED, getActionName());
        // only the keys are logged, the bundle carries the access token
        LoggerFactory.getTraceLogger().info("MYOAuthLoginAction", "doAction param:" + data.keySet());
        try {
            callService(operationReslt, data, lock);
            synchronized (lock) {
                // Waits with no timeout; only notifyLock from one of the callbacks below releases
                // it, and a callback that ran before the wait has already set the flag.
                while (!lock[0]) {
                    lock.wait();
                }
            }
        } catch (Throwable e) {
            // Throwable also covers an InterruptedException from wait, so the result comes back
            // with whatever code the callback had set by then.
            LoggerFactory.getExceptionLogger().logError("MYOAuthLoginAction", "doAction error", e.toString());
        }

        return operationReslt;
    }

    private void callService(final OperationResult operationReslt, Bundle data, final Object lock) {
        ServiceExecutor.startService("MY_OAUTH_LOGIN_SERVICE", data, new IInsideServiceCallback() {
            public void handleResult(Bundle extData) {
                // only the keys are logged, the result carries the auth code
                LoggerFactory.getTraceLogger().info("MYOAuthLoginAction", "doMYOAuthLogin result:" + (extData == null ? null : extData.keySet()));
                if (extData != null) {
                    String result = extData.getString("resultCode");
                    // TextUtils.equals treats a missing resultCode (null) as unequal, so that case
                    // takes the FAILED branch.
                    if (TextUtils.equals(result, "RESULT_SUCCESS")) {
                        operationReslt.setCode(MYOAuthLoginCode.SUCCESS);
                        // If the bundle has no authCode entry, the result is null even though the
                        // code is SUCCESS.
                        operationReslt.setResult(extData.getString("authCode"));
                        notifyLock(lock);
                    } else {
                        operationReslt.setCode(MYOAuthLoginCode.FAILED);
                        notifyLock(lock);
                    }
                } else {
                    operationReslt.setCode(MYOAuthLoginCode.FAILED);
                    notifyLock(lock);
                }
            }

            @Override
            public void onComplted(Object service) {
                handleResult((Bundle) service);
            }

            @Override
            public void onException(Throwable exception) {
                LoggerFactory.getExceptionLogger().logError("MYOAuthLoginAction", "callback exception:", exception.toString());
                notifyLock(lock);
            }
        });
    }

    /**
     * parsedParam is not read; every value comes from providers or from the nested auth-info call.
     */
    private Bundle createBundle(JSONObject parsedParam) {
        Bundle result = new Bundle();
        result.putString("appId", getAppId());
        result.putString("productId", getProductId());
        result.putString("SESSION_TYPE", getSessionType());
        // Called for its side effect of putting accessToken and uid into the bundle.
        getAccessToken(result);
        return result;
    }

    private String getAccessToken(Bundle bundle) {
        String accessToken = null;
        try {
            // This can block for up to 300000 ms. Any failure, including TimeoutException, is
            // logged below, and the request then goes out without accessToken and uid.
            Bundle authToken = fetchAuthInfo();
            accessToken = authToken.getString("authToken");
            bundle.putString("accessToken", authToken.getString("authToken"));
            bundle.putString("uid", authToken.getString("alipayUserId"));
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().warn("MYOAuthLoginAction", "getAccessToken Error:", e);
        }

        return accessToken;
    }

    private String getAppId() {
        String result = null;
        ITinyAppInfoProvider tinyAppInfoProvider = DataProviderManager.getInstance().getTinyAppInfoProvider();
        // With no provider registered, a null appId is stored in the bundle.
        if (tinyAppInfoProvider != null) {
            Bundle currentTinyAppInfo = tinyAppInfoProvider.getCurrentTinyAppInfo();
            result = currentTinyAppInfo.getString("appId");
        }
        return result;
    }

    private String getSessionType() {
        String result = null;
        ITinyAppInfoProvider tinyAppInfoProvider = DataProviderManager.getInstance().getTinyAppInfoProvider();
        if (tinyAppInfoProvider != null) {
            Bundle currentTinyAppInfo = tinyAppInfoProvider.getCurrentTinyAppInfo();
            result = currentTinyAppInfo.getString("SESSION_TYPE");
        }
        return result;
    }

    private String getProductId() {
        return AppInfo.getInstance().getProductId();
    }

    private void notifyLock(Object lock) {
        synchronized (lock) {
            LoggerFactory.getTraceLogger().info("MYOAuthLoginAction", "lock notify");
            ((boolean[]) lock)[0] = true;
            lock.notifyAll();
        }
    }

    private Bundle fetchAuthInfo() throws TimeoutException {
        final boolean[] lock = new boolean[1];

        final Bundle retBundle = new Bundle();
        Bundle param = new Bundle();
        // Asks for the stored token without a refresh.
        param.putString("needRefreshToken", "NO");
        ServiceExecutor.startService("OBTAIN_MC_AUTHINFO_SERVICE", param, new IInsideServiceCallback() {

            @Override
            public void onException(Throwable exception) {
                LoggerFactory.getExceptionLogger().logException("openauth", "McAuthInfo", exception);
                notifyLock(lock);
            }

            @Override
            public void onComplted(Object extraData) {
                handleResult((Bundle) extraData);
            }

            public void handleResult(Bundle bundle) {
                // only the keys are logged, the result carries the auth token
                LoggerFactory.getTraceLogger().verbose("openauth", "get McAuthInfo result：" + (bundle == null ? null : bundle.keySet()));
                // Copies the service result into retBundle, the bundle that the waiting thread
                // returns.
                retBundle.putAll(bundle);
                notifyLock(lock);
            }
        });

        long begin = System.currentTimeMillis();
        synchronized (lock) {
            try {
                // Checking the flag first stops a callback that has already run from forcing the
                // full 300000 ms wait.
                if (!lock[0]) {
                    lock.wait(300000);
                }
            } catch (Throwable e) {
                LoggerFactory.getExceptionLogger().logException("openauth", "McAuthInfo", e);
            }
        }

        //超时了
        if (System.currentTimeMillis() - begin > 299000) {
            throw new TimeoutException();
        }
        return retBundle;
    }
}
