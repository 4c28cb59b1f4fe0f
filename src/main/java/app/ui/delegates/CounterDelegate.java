/*
 * Puts a freshly created app.CounterTarget into the given SparseArray under key 9013.
 */
package app.ui.delegates;

import android.util.SparseArray;

public final class CounterDelegate {

    public void register(SparseArray array) {
        array.put(9013, createItem());
    }

    public Object createItem() {
        return new app.CounterTarget();
    }
}
