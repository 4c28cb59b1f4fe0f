package aiclient;

import android.content.Context;
import android.util.Log;

import com.oplus.rensalia.core.base.o_2;

/**
 * Runs calls on one AI detector: starts it on first use, returns null when it can't run or the
 * call fails, and stops it on {@link #stopAndClear()}.
 */
public class ActionRunner<I, O> {

    public interface Callback2<T> {
        T run();
    }

    protected final Context context;
    protected final o_2<I, O> detector;
    protected final String tag;
    private boolean started;

    public ActionRunner(Context context, o_2<I, O> detector, String tag) {
        this.context = context;
        this.detector = detector;
        this.tag = tag;
    }

    public o_2<I, O> getDetector() {
        return detector;
    }

    public synchronized int initSync() {
        int code = detector.start();
        started = code == 0;
        return code;
    }

    public <T> T runAction(Callback2<T> callback) {
        if (!started && initSync() != 0) {
            Log.w(tag, "runAction: detector " + detector.getName() + " is not available");
            return null;
        }
        try {
            return callback.run();
        } catch (Throwable t) {
            Log.e(tag, "runAction failed: " + t);
            return null;
        }
    }

    public synchronized void stopAndClear() {
        if (started) {
            detector.stop();
            started = false;
        }
    }
}
