package aiclient;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.oplus.aiunit.core.base.o_2;
import com.oplus.aiunit.core.protocol.common.ErrorCode;

/**
 * Runs calls on one AI detector: starts it on first use, hands a failure to the call's
 * {@link Callback2#failure} (null unless the call says otherwise) when it can't run or the call
 * throws, and stops it on {@link #stopAndClear()}.
 */
public class ActionRunner<I, O> {

    public interface Callback2<T> {
        T run();

        default T failure(ErrorCode errorCode, String message) {
            return null;
        }
    }

    public interface Action<T> extends Callback2<T> {
    }

    protected final Context context;
    protected final o_2<I, O> detector;
    protected final String tag;
    /** The log tag, under the name that the clients' code reads. */
    public final String TAG;
    private boolean started;

    public ActionRunner(Context context, o_2<I, O> detector, String tag) {
        this.context = context;
        this.detector = detector;
        this.tag = tag;
        this.TAG = tag;
    }

    public o_2<I, O> getDetector() {
        return detector;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getExtras() {
        return detector.getExtras();
    }

    public synchronized int initSync() {
        int code = detector.start();
        started = code == 0;
        return code;
    }

    /**
     * Whether the detector can run here: it is started, or starts now.
     */
    public boolean checkSupported() {
        return started || initSync() == 0;
    }

    public <T> T runAction(Callback2<T> callback) {
        if (!checkSupported()) {
            Log.w(tag, "runAction: detector " + detector.getName() + " is not available");
            return callback.failure(ErrorCode.kErrorServiceNotFound, "detector " + detector.getName() + " is not available");
        }
        try {
            return callback.run();
        } catch (Throwable t) {
            Log.e(tag, "runAction failed: " + t);
            return callback.failure(ErrorCode.kErrorProcessFail, String.valueOf(t.getMessage()));
        }
    }

    public synchronized void stopAndClear() {
        if (started) {
            detector.stop();
            started = false;
        }
    }
}
