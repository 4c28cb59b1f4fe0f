package com.oplus.scanengine.router;

import android.content.Context;

import com.oplus.scanengine.router.data.RouterData;

/**
 * Should be implemented by strategies that execute routes.
 */
public interface IRouter<T extends RouterData> {

    /**
     * T narrows which RouterData subtype an implementation accepts.
     */
    void route(Context context, T data, IResultRouterCallback routerCallback);
}
