/*
 * Sends runnables to the main thread or to one shared background HandlerThread, which starts the
 * first time the work handler is needed. Both run helpers execute the runnable inline when already
 * on the target thread and post it otherwise.
 */
package com.oplus.supertext.core.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

public class ThreadUtils2 {
    private static final HandlerThread workThread = new HandlerThread("supertext_work_thread", Process.THREAD_PRIORITY_BACKGROUND);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that the double-checked start in initWorkHandler publishes the handler safely to
     * other threads.
     */
    private static volatile Handler workHandler;

    private ThreadUtils2() {
    }

    public static Handler getWorkHandler() {
        if (workHandler == null) {
            initWorkHandler();
        }
        return workHandler;
    }

    private static void initWorkHandler() {
        if (workHandler == null) {
            synchronized (ThreadUtils2.class) {
                if (workHandler == null) {
                    workThread.start();
                    // getLooper blocks until the new thread has prepared its looper, so the
                    // handler is bound right away.
                    if (workThread.getLooper() != null) {
                        workHandler = new Handler(workThread.getLooper());
                    }
                }
            }
        }
    }

    public static void removeMainCallbacks(final Runnable r) {
        mainHandler.removeCallbacks(r);
    }

    /**
     * Calling this starts the work thread if it is not running yet.
     */
    public static void removeWorkCallbacks(final Runnable r) {
        getWorkHandler().removeCallbacks(r);
    }

    public static void runOnMainThread(final Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /**
     * Always posts, even from the main thread, unlike runOnMainThread.
     */
    public static void postMainDelayed(final Runnable r, final long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    public static void runOnWorkThread(final Runnable r) {
        if (Looper.myLooper() == getWorkHandler().getLooper()) {
            r.run();
        } else {
            getWorkHandler().post(r);
        }
    }
}
