/*
 * Resolves a cache size by reading six integer keys through ContextValues in a fixed order and
 * stopping at the first positive value. The last key is returned unchecked, so zero or a negative
 * number can come back.
 */
package app.settings;

import android.content.Context;

import valuekeys.KeySource;

public final class CacheSizeResolver {

    // Returns the first positive value, trying the keys in this order.
    public static int resolveCacheSize(Context context) {
        int size = contextvalues.ContextValues.getInt(context, PrefKeys.providerKeyJ);
        // Example: reads of 0 then 512 return 512 from the second key; the rest are never read.
        if (size > 0) {
            return size;
        }
        size = contextvalues.ContextValues.getInt(context, KeySource.secondaryKey());
        if (size > 0) {
            return size;
        }
        size = contextvalues.ContextValues.getInt(context, PrefKeys.providerKeyH);
        if (size > 0) {
            return size;
        }
        size = contextvalues.ContextValues.getInt(context, PrefKeys.providerKeyI);
        if (size > 0) {
            return size;
        }
        size = contextvalues.ContextValues.getInt(context, PrefKeys.providerKeyK);
        if (size > 0) {
            return size;
        }
        return contextvalues.ContextValues.getInt(context, KeySource.fallbackKey());
    }
}
