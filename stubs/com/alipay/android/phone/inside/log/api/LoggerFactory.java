// Stand-in for the Alipay "inside" SDK (not served by any registry): the SDK's loggers, written to the Android log.
package com.alipay.android.phone.inside.log.api;

import android.util.Log;

import com.alipay.android.phone.inside.log.api.behavior.Behavior;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;

public final class LoggerFactory {
    private static final TraceLogger TRACE = new TraceLogger();
    private static final ExceptionLogger EXCEPTION = new ExceptionLogger();
    private static final BehaviorLogger BEHAVIOR = new BehaviorLogger();

    private LoggerFactory() {
    }

    public static TraceLogger getTraceLogger() {
        return TRACE;
    }

    public static ExceptionLogger getExceptionLogger() {
        return EXCEPTION;
    }

    public static BehaviorLogger getBehaviorLogger() {
        return BEHAVIOR;
    }

    public static final class TraceLogger {
        public void verbose(String tag, String msg) {
            Log.v(tag, msg);
        }

        public void debug(String tag, String msg) {
            Log.d(tag, msg);
        }

        public void info(String tag, String msg) {
            Log.i(tag, msg);
        }

        public void print(String tag, String msg) {
            Log.i(tag, msg);
        }

        public void warn(String tag, String msg, Throwable t) {
            Log.w(tag, msg, t);
        }

        public void error(String tag, Throwable t) {
            Log.e(tag, String.valueOf(t), t);
        }

        public void printStackTrace(String tag, Throwable t) {
            Log.e(tag, String.valueOf(t), t);
        }
    }

    public static final class ExceptionLogger {
        public void logException(String category, String name, Throwable t) {
            Log.e(category, name, t);
        }

        public void addException(String category, String name, Throwable t) {
            Log.e(category, name, t);
        }

        public void logError(String tag, String name, String detail) {
            Log.e(tag, name + " " + detail);
        }
    }

    public static final class BehaviorLogger {
        public Behavior addBehavior(String category, BehaviorType type, String name) {
            return new Behavior(category + "/" + type + "/" + name);
        }
    }
}
