// Stand-in for the vendor framework's type-casting helper, which views a framework object as its
// vendor base class. Here an Intent is viewed as an OplusBaseIntent; any other object is cast
// when it is of the class, else null.
package com.oplus.util;

import android.content.Intent;
import android.content.OplusBaseIntent;

public final class OplusTypeCastingHelper {
    private OplusTypeCastingHelper() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T typeCasting(Class<T> type, Object object) {
        if (type.isInstance(object)) {
            return type.cast(object);
        }
        if (type == OplusBaseIntent.class && object instanceof Intent) {
            return (T) new OplusBaseIntent((Intent) object);
        }
        return null;
    }
}
