// Stand-in for the SDK's one-time setup that app.context.AppContextHolder.init starts once it holds a context.
// The SDK isn't on this machine, so there is nothing to set up.
package sdk;

import android.content.Context;

public final class SdkInitializer {
    public static void init(Context context) {
    }
}
