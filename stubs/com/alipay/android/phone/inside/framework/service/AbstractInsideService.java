// Stand-in for the Alipay "inside" SDK (not served by any registry): a service that only answers with
// a result; the other two ways to start it hand on to startForResult.
package com.alipay.android.phone.inside.framework.service;

public abstract class AbstractInsideService implements IInsideService {
    @Override
    public void start(Object params) throws Exception {
        startForResult(params);
    }

    @Override
    public void start(IInsideServiceCallback callback, Object params) throws Exception {
        Object result;
        try {
            result = startForResult(params);
        } catch (Throwable t) {
            if (callback != null) callback.onException(t);
            return;
        }
        if (callback != null) callback.onComplted(result);
    }

    @Override
    public abstract Object startForResult(Object params) throws Exception;
}
