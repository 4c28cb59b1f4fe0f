package app.scan.callback;

import android.app.Activity;

import com.oplus.scanner.common.base.types.SubjectType;

import app.scanner.result.QrResultData;

import java.util.ArrayList;

/**
 * Routes results of type U to the attached activity; fetchResults builds result data from a list of D
 * items.
 */
public interface ScanRouter<T, U, D> {
    void attach(Activity target);

    void dispatch(U result, int reason);

    default void dispatch(U result) {
        dispatch(result, 2);
    }

    QrResultData<T, U, D> createTask(String identifier, SubjectType type);

    void release();

    QrResultData<T, U, D> fetchResults(ArrayList<D> results);

    void setState(int state);

    /**
     * Static helper for calls that leave out the reason argument.
     */
    final class DefaultImpls {
        // Uses reason 2 when bit 2 of the mask marks the argument as omitted.
        public static void dispatch$default(ScanRouter scanRouter, Object result, int reason, int mask, Object superMarker) {
            // A non-null marker means a super call, which cannot take defaulted arguments here.
            if (superMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: dispatch");
            }
            scanRouter.dispatch(result, (mask & 2) != 0 ? 2 : reason);
        }
    }
}
