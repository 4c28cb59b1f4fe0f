/*
 * Declares attaching to an activity, recognizing a bitmap by subject type, and releasing.
 */
package app.scan.callback;

import android.app.Activity;
import android.graphics.Bitmap;

import com.oplus.scanner.common.base.types.SubjectType;

public interface ScanHelper {
    void attach(Activity target);

    boolean recognize(Bitmap image, SubjectType type);

    void release();
}
