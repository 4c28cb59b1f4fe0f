// Stand-in for the vendor framework's enterprise restriction manager (a system service of the device, not rebuilt):
// the components whose floating window is disabled, kept in memory for the life of the process.
package android.os.customize;

import android.content.ComponentName;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class OplusCustomizeRestrictionManager {
    private static final OplusCustomizeRestrictionManager INSTANCE = new OplusCustomizeRestrictionManager();

    private final Set<ComponentName> floatTaskDisabled = new HashSet<>();

    public static OplusCustomizeRestrictionManager getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized boolean isFloatTaskDisabled(ComponentName componentName) {
        return floatTaskDisabled.contains(componentName);
    }

    public synchronized void setFloatTaskDisabled(ComponentName componentName, Boolean disabled) {
        if (Boolean.TRUE.equals(disabled)) {
            floatTaskDisabled.add(componentName);
        } else {
            floatTaskDisabled.remove(componentName);
        }
    }
}
