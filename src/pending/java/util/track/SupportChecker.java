/*
 * Answers whether support is available for a context by passing it straight to
 * EnvironmentDetector.isSupported, which decides the result.
 */
package util.track;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import util.env.EnvironmentDetector;

public class SupportChecker {

    /**
     * Decoded once from Base64 as UTF-8 when the class initializes.
     */
    private static final String decodedConstant =
            new String(Base64.decode("Y29tLm5lYXJtZS5zdGF0aXN0aWNzLnJvbQ==", Base64.DEFAULT), StandardCharsets.UTF_8);

    public static boolean isSupported(Context ctx) {
        return EnvironmentDetector.isSupported(ctx);
    }
}
