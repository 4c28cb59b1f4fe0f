/*
 * Decodes Base64 text as UTF-8, giving an empty string for null or empty input and, after logging
 * the exception, for any decoding failure.
 */
package app.settings;

import android.text.TextUtils;
import android.util.Base64;

import com.oplus.scanner.common.utils.LogUtils2;

public class Base64Helper {
    private static final String TAG = "Base64Helper";

    public static String decodeBase64(String source) {
        try {
            if (TextUtils.isEmpty(source)) {
                return "";
            }
            // Flag 0 is Base64.DEFAULT.
            return new String(Base64.decode(source, 0),"UTF-8");
        } catch (Exception e) {
            LogUtils2.logError(TAG,""+e);
            return "";
        }
    }
}
