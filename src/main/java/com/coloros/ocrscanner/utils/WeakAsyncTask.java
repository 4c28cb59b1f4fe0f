package com.coloros.ocrscanner.utils;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask that holds its screen weakly: each step is handed the screen, and is skipped once
 * the screen is gone. The older document screens save a page's picture to the album with it.
 *
 * @param <P> the parameters, @param <G> the progress, @param <R> the result, @param <T> the screen
 */
public abstract class WeakAsyncTask<P, G, R, T> extends AsyncTask<P, G, R> {
    private final WeakReference<T> target;

    protected WeakAsyncTask(T target) {
        this.target = new WeakReference<>(target);
    }

    /** Runs on the main thread before the work. */
    protected abstract void onPreSave(T target);

    /** The work, on a worker thread. */
    protected abstract R saveImage(T target, P... params);

    /** Runs on the main thread with the work's result. */
    protected abstract void showSaveResult(T target, R result);

    @Override
    protected final void onPreExecute() {
        T t = target.get();
        if (t != null) {
            onPreSave(t);
        }
    }

    @SafeVarargs
    @Override
    protected final R doInBackground(P... params) {
        T t = target.get();
        return t == null ? null : saveImage(t, params);
    }

    @Override
    protected final void onPostExecute(R result) {
        T t = target.get();
        if (t != null) {
            showSaveResult(t, result);
        }
    }
}
