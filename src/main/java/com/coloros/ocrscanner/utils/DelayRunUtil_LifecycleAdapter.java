/*
 * Connects a DelayRunUtil to its owner's lifecycle: on ON_DESTROY it calls quit on that receiver,
 * and every other event, including any ON_ANY dispatch, passes through with no effect.
 */
package com.coloros.ocrscanner.utils;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Lifecycle adapter that quits the {@link DelayRunUtil} when its owner is destroyed.
 */
public class DelayRunUtil_LifecycleAdapter implements GeneratedAdapter {

    final DelayRunUtil mReceiver;

    DelayRunUtil_LifecycleAdapter(DelayRunUtil receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            // With a logger present, quit runs only when the logger approves this call.
            if (!hasLogger || logger.approveCall("quit", 1)) {
                mReceiver.quit();
            }
            return;
        }
    }
}
