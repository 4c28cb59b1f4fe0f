package com.coloros.ocrscanner.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner weakly: messages that arrive after the owner is gone
 * are dropped.
 */
public abstract class WeakHandler<T> extends Handler {
    private final WeakReference<T> ownerRef;

    protected WeakHandler(T owner) {
        super(Looper.getMainLooper());
        ownerRef = new WeakReference<>(owner);
    }

    @Override
    public final void handleMessage(Message msg) {
        T owner = ownerRef.get();
        if (owner != null) {
            handleMessage(msg, owner);
        }
    }

    /** Called with the live owner; by default hands on to onHandleMessage. */
    protected void handleMessage(Message msg, T owner) {
        onHandleMessage(msg, owner);
    }

    protected void onHandleMessage(Message msg, T owner) {
    }
}
