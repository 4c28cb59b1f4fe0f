// Stand-in for the Alipay "inside" SDK (not served by any registry): a service that the SDK's executor runs by
// name.
package com.alipay.android.phone.inside.framework.service;

public interface IInsideService {
    void start(Object params) throws Exception;

    void start(IInsideServiceCallback callback, Object params) throws Exception;

    Object startForResult(Object params) throws Exception;
}
