// Stand-in for the AI unit SDK's query-parameter helper under the short name v3.a_2 that callers
// use (the device's AI service is not on this machine): it makes the parameter bundle of a
// support query, naming the calling package.
package v3;

import android.content.Context;
import android.os.Bundle;

public final class a_2 {
    private a_2() {
    }

    public static Bundle c(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("ai::key::package", context.getPackageName());
        return bundle;
    }
}
