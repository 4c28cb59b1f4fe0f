// Stand-in for the Alipay "inside" SDK (not served by any registry): the answer of a service started
// with a callback.
package com.alipay.android.phone.inside.framework.service;

public interface IInsideServiceCallback<T> {
    void onComplted(T result);

    void onException(Throwable exception);
}
